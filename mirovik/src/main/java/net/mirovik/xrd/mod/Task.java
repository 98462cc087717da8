/*
 * Holds the inputs and outcome of one fitting run: the experimental diffractogram, diffractometer,
 * stable phases, excluded ranges, script parameters and type, R2 thresholds, and the fit patterns
 * set afterwards. The constructor requires a diffractogram and substitutes a default
 * Diffractometer when none is given. It derives PatternParams from the diffractogram's minimum and
 * maximum 2θ and step size. It rejects stable phases without a sigma-star gene when no global
 * sigma-star connector is supplied. The name starts as the diffractogram's name and
 * setErrorMessage appends each message to it, so toString shows failures.
 */
package net.mirovik.xrd.mod;

import java.io.Serializable;
import java.util.ArrayList;

import net.mirovik.xrd.AbstractDiffractogram;
import net.mirovik.xrd.Diffractometer;
import net.mirovik.xrd.mod.gene.GeneConnector;
import net.mirovik.xrd.mod.script.Script;
import net.mirovik.xrd.mod.script.ScriptParams;

/**
 * A 'task' to be optimized.
 */
public class Task
    implements Serializable
{
    /* Unique class identifier. */
    private static final long serialVersionUID = 8354402850752513686L;

    private AbstractDiffractogram _expDiffr;
    private Diffractometer _diffractometer;
    private PatternParams _patternParams;
    private Phase[] _aStablePhases;
    private ArrayList _alExcludedRanges;
    private ScriptParams _scriptParams;
    private int _iScriptType;
    private double _dR2Limit;
    private double _dQuickR2Limit;
    private MixedLayerPhase _startingIS;
    private GeneConnector _globalSigmaStar;
    private Pattern[] _aFitPatterns;
    private String _sErrorMessage;
    private String _sName;

    public Task ( MixedLayerPhase startingIS, AbstractDiffractogram expDiffr,
                  Diffractometer diffractometer, Phase[] aStablePhases,
                  GeneConnector globalSigmaStar, ArrayList alExcludedRanges,
                  ScriptParams scriptParams, int iScriptType ) {
        _expDiffr = null;
        _diffractometer = null;
        _patternParams = null;
        _aStablePhases = null;
        _alExcludedRanges = null;
        _scriptParams = null;
        _iScriptType = Script.MAIN_SCRIPT;
        // Of these defaults, only the two R2 limits, the fit patterns and the error message
        // survive construction, so the thresholds stay at the Script defaults until setTreshold is
        // called.
        _dR2Limit = Script.DEFAULT_R2_LIMIT;
        _dQuickR2Limit = Script.DEFAULT_QUICK_R2_LIMIT;
        _startingIS = null;
        _globalSigmaStar = null;
        _aFitPatterns = null;
        _sErrorMessage = null;
        _sName = null;
        // The assert runs only with assertions enabled; otherwise a null expDiffr fails with a
        // NullPointerException at the PatternParams call below.
        assert ( ( expDiffr != null ) ) : "Missing experimental diffractogram";
        _startingIS = startingIS;
        _expDiffr = expDiffr;
        // No setter exists for the diffractometer, so after this line getDiffractometer never
        // returns null.
        _diffractometer = ( ( diffractometer == null ) ? new Diffractometer() : diffractometer );
        _patternParams = new PatternParams( _expDiffr.getMin2theta(),
                _expDiffr.getMax2theta(), _expDiffr.getStepSize(), _diffractometer );
        _aStablePhases = aStablePhases;
        _alExcludedRanges = alExcludedRanges;
        _scriptParams = scriptParams;
        _iScriptType = iScriptType;
        _sName = _expDiffr.getName();
        _globalSigmaStar = globalSigmaStar;
        // Each stable phase must carry its own sigma-star gene only when no global sigma-star
        // connector is supplied; a null phase array skips the check, and the exception leaves no
        // Task behind.
        if ( ( _globalSigmaStar == null ) && ( _aStablePhases != null ) ) {
            for ( int i = 0; i < _aStablePhases.length; i++ ) {
                if ( !_aStablePhases[ i ].isSigmaStarGenePresent() ) {
                    throw new IllegalArgumentException( "Some stable phases do not contain sigma star gene" );
                }
            }
        }
    }

    public void setTreshold ( double dR2Limit, double dQuickR2Limit ) {
        _dR2Limit = dR2Limit;
        _dQuickR2Limit = dQuickR2Limit;
    }

    public double getR2Limit() {
        return _dR2Limit;
    }

    public double getQuickR2Limit() {
        return _dQuickR2Limit;
    }

    public void setFitPatterns ( Pattern[] aFitPatterns ) {
        _aFitPatterns = aFitPatterns;
    }

    public Pattern[] getFitPatterns() {
        return _aFitPatterns;
    }

    public MixedLayerPhase getStartingIS() {
        return _startingIS;
    }

    /**
     * Each call appends to the name, so two calls give e.g. "sample - err1 - err2", while
     * getErrorMessage returns only the latest message.
     */
    public void setErrorMessage ( String sErrorMessage ) {
        _sErrorMessage = sErrorMessage;
        _sName = _sName.concat( " - " + sErrorMessage );
    }

    public String getErrorMessage() {
        return _sErrorMessage;
    }

    public AbstractDiffractogram getExpDiffr() {
        return _expDiffr;
    }

    public Diffractometer getDiffractometer() {
        return _diffractometer;
    }

    public PatternParams getPatternParams() {
        return _patternParams;
    }

    /**
     * The stored array is returned as is, so callers share it with the Task.
     */
    public Phase[] getStablePhases() {
        return _aStablePhases;
    }

    public ArrayList getExcludedRanges() {
        return _alExcludedRanges;
    }

    public ScriptParams getScriptParams() {
        return _scriptParams;
    }

    public int getScriptType() {
        return _iScriptType;
    }

    public GeneConnector getSigmaStarConn() {
        return _globalSigmaStar;
    }

    /**
     * Returns the name of the task: the name of its experimental
     * diffractogram, followed by the error message if one was set.
     * @return The name of the task
     */
    @Override
    public String toString() {
        return _sName;
    }
}
