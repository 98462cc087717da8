/*
 * Callback contract for an evolution run, receiving description text, result patterns, a finish
 * signal with a stop flag, and action events.
 */
package net.mirovik.xrd.mod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public interface EvolutionListener extends ActionListener
{
    public void setDescription(String description);
    public void addResult(Pattern calcPattern);
    public void evolFinished(boolean bStop);
    public void actionPerformed(ActionEvent event);
    public void setPhaseQuick(boolean bPhaseQuick);
}
