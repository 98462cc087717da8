package net.mirovik.xrd.mod;

import java.util.HashMap;
import java.util.List;

/**
 * This is an interface to specify methods that must be provided by session controller that wants to use SybillaServer
 * to receive tasks to be done and administer the completed tasks results.
 */
public interface SybillaProducer
{
    boolean isCalculating();
    int getProgress();
    boolean isPhaseQuick();
    String getCalculatedPatternName();
    double getCurrentMisfit();
    HashMap getDoneTaskNames();
    HashMap getToBeDoneTaskNames();
    void addTask(Task task);
    boolean startCalculation();
    void stopCalculation();
    /**
     * In SybillaGuiLess, the ids expected here are the keys of the maps returned by
     * getDoneTaskNames and getToBeDoneTaskNames.
     */
    Task[] getTasks(List taskIds);
    void deleteTasks(List taskIds);
}
