/*
 * Runs a staged search for a mixed-layer model of an experimental diffractogram, where each stage
 * builds a candidate pattern and fits it with a genetic evolution. createStep assembles a Pattern
 * from one mixed-layer phase at index 0 plus the configured single phases, and wires in the
 * experimental data, the excluded ranges and an optional shared sigma-star gene. getFit starts a
 * ModEvol over one or more copies of that pattern, blocks the script thread until wakeUp notifies
 * it, and turns the best chromosome into a percentage where lower is better. The run* methods
 * chain these steps from IS to ISS (and ISSS for air-dry) within one R level, stopping with DONE
 * once a fit falls below _dR2Limit and otherwise returning a REQUEST code with the step to build
 * on. Subclasses supply run() and decide how those SubResult codes lead to further calls.
 */
package net.mirovik.xrd.mod.script;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.mirovik.analysis.evolution.Chromosome;
import net.mirovik.xrd.AbstractDiffractogram;
import net.mirovik.xrd.mod.EvolutionListener;
import net.mirovik.xrd.mod.MixedLayerPhase;
import net.mirovik.xrd.mod.Mixture;
import net.mirovik.xrd.mod.ModEvol;
import net.mirovik.xrd.mod.Pattern;
import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.Phase;
import net.mirovik.xrd.mod.PhaseFactory;
import net.mirovik.xrd.mod.gene.GeneConnector;

/**
 * The script is itself a thread; getFit and wakeUp both synchronize on this object, so the
 * script's own monitor pairs the waiting fit with its notification.
 */
public abstract class Script extends Thread {

    // internal integer representation of phase types
    public static final int IS = 0;
    /**
     * Type codes are forwarded by createStep to PhaseFactory.createMixedLayerPhase; the step
     * methods in this class use only IS, ISS and ISSS.
     */
    public static final int ISS = 1;
    public static final int ISSS = 2;
    public static final int SS = 3;
    public static final int SSS = 4;
    public static final int K = 52;
    public static final int SERP = 55;
    public static final int CH = 53;
    public static final int CHS = 54;
    public static final int T = 61;
    public static final int PYR = 62;
    public static final int HTC = 63;
    public static final int HTSV = 64;
    public static final int HTSH = 65;
    public static final int HTC_HTSV = 66;
    public static final int HTC_HTSH = 67;
    public static final int ITSV = 69;

    public static final int I = 50;
    public static final int S = 51;
    public static final int MS = 79;
    public static final int MSS = 80;
    public static final int MSSS = 81;
    public static final int CHSS = 68;
    public static final int IS_HEATED = 73;
    public static final int ISCH = 74;
    public static final int ISSCH = 75;
    public static final int PS = 76;
    public static final int PSS = 77;
    public static final int PSSS = 78;

    public static final int LS = 70;
    public static final int LSS = 71;
    public static final int LSSS = 72;

    public static final int KI = 58;
    public static final int KS = 56;
    public static final int KSS = 57;

    public static final int CHSERP = 58;
    public static final int CHSERPR1 = 82;
    public static final int SERPS = 59;
    public static final int SERPSS = 60;

    public static final int CsS = 82;
    public static final int CsSS = 83;
    public static final int CsSSS = 84;

    public static final int USER_PHASE = 100;

    // R ordering
    public static final int R0 = 0;
    /**
     * R1 to R3 are offsets from R0, so the four ordering levels stay consecutive; createStep
     * forwards the chosen level unchanged to the factory.
     */
    public static final int R1 = R0 + 1;
    public static final int R2 = R0 + 2;
    public static final int R3 = R0 + 3;

    // how a vertical sequence of layers is created
    public static final int ORDERED = 0;
    public static final int SEGREGATED = 1;
    public static final int NEVER_MIND = 2;

    // saturations
    public static final int GLY = 0;
    /**
     * GLY and AIR_DRY are the only saturations the step methods here pass to createStep, giving
     * separate glycol and air-dry series of steps.
     */
    public static final int AIR_DRY = 1;
    public static final int GLYCERINE = 2;
    public static final int CUTRIEN = 3;
    public static final int CUTRIENGLY = 4;
    public static final int CUTRIENANDGLY = 5;

    public static final String GLY_STRING = "GLY";
    public static final String AIR_DRY_STRING = "WAT";
    public static final String GLYCERINE_STRING = "GLYCERINE";
    public static final String CUTRIEN_STRING = "Cu-TRIEN";
    public static final String CUTRIENGLY_STRING = "Cu-TRIEN/GLY";
    public static final String CUTRIENANDGLY_STRING = "Cu-TRIEN-GLY";

    // phase names
    // smectite
    public static final String ILLITE             = "illite";
    public static final String DI_SMECTITE_TWO_GLY             = "di-smectite 2gly";
    public static final String DI_SMECTITE_TWO_GLYCERINE     = "di-smectite 2glycerine";
    public static final String DI_SMECTITE_ONE_GLY             = "di-smectite 1gly";
    public static final String DI_SMECTITE_ONE_GLYCERINE     = "di-smectite 1glycerine";
    public static final String DI_SMECTITE_TWO_WAT             = "di-smectite 2wat";
    public static final String DI_SMECTITE_TWO_WAT_CONTR     = "di-smectite 2wat contr.";
    public static final String DI_SMECTITE_ONE_WAT             = "di-smectite 1wat";
    public static final String DI_SMECTITE_ZERO_WAT            = "di-smectite 0wat";
    public static final String DI_SMECTITE_HEATED             = "di-smectite heated";
    public static final String DI_SMECTITE_CUTRIEN             = "di-smectite Cu-Trien";
    public static final String DI_SMECTITE_CUTRIENAND2GLY    = "di-smectite Cu-Trien 2gly";

    public static final String TRI_SMECTITE_ONE_GLY         = "tri-smectite 1gly";
    public static final String TRI_SMECTITE_TWO_GLY         = "tri-smectite 2gly";
    public static final String TRI_SMECTITE_ONE_WAT         = "tri-smectite 1wat";
    public static final String TRI_SMECTITE_TWO_WAT         = "tri-smectite 2wat";
    public static final String TRI_SMECTITE_TWO_WAT_CONTR     = "tri-smectite 2wat contr.";
    public static final String TRI_SMECTITE_ZERO_WAT         = "tri-smectite 0wat";

    public static final String KAOLINITE = "kaolinite";
    public static final String SERPENTINE = "serpentine";
    public static final String CHLORITE = "chlorite";

    public static final String TALC = "talc";
    public static final String PYROPHYLLITE = "pyrophyllite";
    public static final String TABILITE = "tobilite";
    public static final String LEUCOPHYLLITE = "leucophyllite";
    public static final String PARAGONITE = "paragonite";
    public static final String MARGARITE = "margarite";

    public static final String VERMICULITE_TWO_WAT = "vermiculite 2wat";

    public static final String HYDROTALCITE_CO3_WAT = "hydrotalcite CO3 wat";
    public static final String HYDROTALCITE_VERT_SO4_WAT = "hydrotalcite vert SO4 wat";
    public static final String HYDROTALCITE_HORIZ_SO4_WAT = "hydrotalcite horiz SO4 wat";

    public static final String USER_LAYER = "user defined";

    // layer detailed constants
    public static final String OCT_IRON_CONTENT = "oct iron content";
    public static final String INT_IRON_CONTENT = "interlayer iron content";

    public static final String D_SPACING = "d-spacing";
    public static final String DELTA_D_SPACING = "delta d-spacing";
    public static final String GLYCOL_CONTENT = "glycol content";
    public static final String WATER_CONTENT = "water content";
    public static final String INTERLAYER_CAT_CONTENT = "interlayer cation content";
    public static final String INTERLAYER_CONTENT = "interlayer content";
    public static final String INTERLAYER_CO3_CONTENT = "interlayer CO3 content";
    public static final String INTERLAYER_CONTENT_SHIFT = "interlayer content shift";

    public static final String T_MEAN = "Tmean";
    public static final String SIGMA_STAR = "sigma-star";

    public static final String TWO_GLY = "two gly";
    public static final String ONE_GLY = "one gly";



    public static final String BRUCITE = "brucite";

    public static final String TWO_TO_ONE_LAYER = "2:1 layer";

    public static final String USER_EDGES = "user defined";

    /**
     * One logger is shared by all scripts; messages name the class and method explicitly through
     * logp, with INFO for fit start and best fit down to FINEST for each created structure.
     */
    private static Logger _logger =
        Logger.getLogger("net.mirovik.xrd.mod.script.script");

    /**
     * The platform line separator is appended to multi-line log messages so dumped models break
     * into lines in the log output.
     */
    private static final String _sNewLine =
        System.getProperty("line.separator");

    // sub-results allowing us to get back IS R0
    protected static final int DONE = 1;
    /**
     * Codes carried in SubResult.iResult: DONE when a fit beat _dR2Limit, FAILED when R3 still did
     * not, INTERRUPTED when getFit returned NaN, and the REQUEST codes ask the caller to continue
     * with IS at the next R level.
     */
    protected static final int FAILED = 2;
    protected static final int INTERRUPTED = 3;
    protected static final int REQUEST_R1_IS = 4;
    protected static final int REQUEST_R2_IS = 5;
    protected static final int REQUEST_R3_IS = 6;

    // modes:
    // 	mixed mode - quick run for 1000 generations, if
    //		fit < quick R2 limit run with extra 1000 generations
    // 	full mode - run for full 2000 generations for each step
    //  quick mode - run for 1000 generations only
    public static final int MAIN_SCRIPT = 1;
    public static final int SINGLE_STEP_SCRIPT = 2;
    public static final int EXTRA_WATER_RUN_SCRIPT = 3;
    /**
     * MIXED_MODE, FULL_MODE and QUICK_MODE are the only values the constructor's assertion accepts
     * for _iMode; MAIN_SCRIPT and its two siblings are a separate set of codes not read in this
     * class.
     */
    public static final int MIXED_MODE = 0; // combination of full and quick
    public static final int FULL_MODE = 1; // full only
    public static final int QUICK_MODE = 2; // quick only

    // Different modes use advisably different r2 limits
    public static final double DEFAULT_R2_LIMIT = 10.5;
    /**
     * Both limits are percentages compared with a strict less-than against getFit's result; the
     * quick limit only decides whether mixed mode earns an extra run, while the main limit decides
     * whether a step is DONE.
     */
    public static final double DEFAULT_QUICK_R2_LIMIT = 12;
    // changeable R2 limit threshold
    public double _dR2Limit = DEFAULT_R2_LIMIT;
    /**
     * Public and mutable, and also set together through setTreshold; a change takes effect at the
     * next comparison a step makes.
     */
    public double _dQuickR2Limit = DEFAULT_QUICK_R2_LIMIT;

    /**
     * Mixed and quick modes start each fit with QUICK_NO_OF_GENERATIONS and full mode with
     * FULL_NO_OF_GENERATIONS; the extra mixed-mode run adds another QUICK_NO_OF_GENERATIONS, so a
     * promising mixed fit also totals 2000.
     */
    protected static final int QUICK_NO_OF_GENERATIONS = 1000;
    protected static final int FULL_NO_OF_GENERATIONS = 2000;

    // Full or quick mode
    protected int _iMode = MIXED_MODE;

    // No. of threads
    protected int _iNoOfThreads = 1;

    // dialog handling messages from ModEvol
    protected EvolutionListener _gui = null;

    /**
     * Shared by every step: createStep passes it to the factory, to the Mixture and to the
     * Pattern.
     */
    protected PatternParams _patternParams = null;
    protected AbstractDiffractogram _expPattern = null;

    /**
     * Phases besides the mixed-layer one; may be null, in which case each step's mixture holds
     * only the mixed-layer phase.
     */
    protected Phase[] _aMonoPhases = null;

    /**
     * A list owned by this script, built from the constructor argument, or null when none was
     * given; every created pattern receives this same list object.
     */
    protected List _lExcludedRanges = null;

    /**
     * When non-null, both the factory and Pattern are told a global sigma-star is in use, and
     * every pattern is restricted to this connector.
     */
    protected GeneConnector _globalSigmaStar = null;

    /**
     * Population size handed to every ModEvol started by getFit.
     */
    protected static final int POP_SIZE = 50;

    /**
     * Every step in this class passes WITHOUT_EDGES; WITH_EDGES is not used here.
     */
    protected static final boolean WITHOUT_EDGES = false;
    protected static final boolean WITH_EDGES = true;

    /**
     * Stores the shared fitting inputs and works out how many pattern copies getFit will evolve.
     */
    protected Script(int iMode, EvolutionListener gui,
                     AbstractDiffractogram expPattern,
                     PatternParams patternParams, Phase[] aMonoPhases,
                     GeneConnector globalSigmaStar, List lExcludedRanges) {

        // Only enforced when assertions are enabled.
        assert iMode == MIXED_MODE || iMode == FULL_MODE || iMode == QUICK_MODE;

        // dialog handling messages from ModEvol
        _gui = gui;

        // Full or mixed mode set
        _iMode = iMode;

        // parameters used
        _patternParams = patternParams;
        _expPattern = expPattern;
        _aMonoPhases = aMonoPhases;
        _globalSigmaStar = globalSigmaStar;
        // Copying into a new ArrayList means later additions or removals on the caller's list do
        // not change the ranges this script applies; the range objects themselves are shared.
        if (lExcludedRanges != null) {
            _lExcludedRanges = new ArrayList(lExcludedRanges.size());
            _lExcludedRanges.addAll(lExcludedRanges);
        }

        // The system property sets the thread count. Worked cases: "3" gives 3; "0" or "-2" is
        // logged and gives 1; "abc" throws inside parseInt before the assignment, so the local
        // stays 1 and the finally block stores 1.
        String sThreadsNumber = System.getProperty("net.mirovik.xrd.mod.threads");
        if (sThreadsNumber != null) {
            int iNoOfThreads = 1;
            try {
                iNoOfThreads = Integer.parseInt(sThreadsNumber);
                // check invalid values
                if (iNoOfThreads <= 0) {
                    _logger.logp(Level.CONFIG, "net.mirovik.xrd.mod.script.Script", "Script",
                                 "Wrong value of the parameter: " + sThreadsNumber);
                    iNoOfThreads = 1;
                }
            }
            catch (NumberFormatException nfe) {
                _logger.logp(Level.CONFIG, "net.mirovik.xrd.mod.script.Script", "Script",
                             "Wrong format of the parameter: " + sThreadsNumber);
            }
            finally {
                // finally runs on both the normal and the NumberFormatException path, so the field
                // is always set from the local.
                _iNoOfThreads = iNoOfThreads;
            }
        } else {
            // Without the property the count is fixed at four.
            _iNoOfThreads = 4;
            System.out.println("Detected " + _iNoOfThreads + " processor(s), splitting calculation into " +
                               _iNoOfThreads + " thread(s)");
        }

    }


    /**
     * Replaces both limits at once; the values are stored without any check.
     */
    public void setTreshold(double dR2Limit, double dQuickR2Limit) {
        _dR2Limit = dR2Limit;
        _dQuickR2Limit = dQuickR2Limit;
    }

    @Override
    public abstract void run();

    /**
     * Runs the evolution for the given pattern and waits until it is finished.
     *
     * @return the best fit in percent, or NaN if the analysis was stopped
     */
    protected synchronized double getFit(Pattern pattern) {

        // The method is synchronized because Object.wait requires this monitor. Holding it from
        // before evol.start() until wait releases it also keeps wakeUp blocked, so a notify cannot
        // be issued and lost before the script starts waiting.
        _logger.logp(Level.INFO, "net.mirovik.xrd.mod.script.Script", "getFit",
                     "Fit started for pattern: " + pattern.toString());

        // run calculation
        int iThisNoOfGenerations = 0;
        // The first run's length depends only on the mode; for example QUICK_MODE and MIXED_MODE
        // both begin with 1000 generations.
        switch (_iMode) {
        case MIXED_MODE:
        case QUICK_MODE:
            iThisNoOfGenerations = QUICK_NO_OF_GENERATIONS;
            break;
        case FULL_MODE:
            iThisNoOfGenerations = FULL_NO_OF_GENERATIONS;
            break;
        default:
            assert false;
            break;
        }

        // One Pattern per thread; slot 0 is the caller's own object, the same one later passed to
        // _gui.addResult and dumped to the log.
        Pattern[] patterns = new Pattern[_iNoOfThreads];
        patterns[0] = pattern;
        if (_iNoOfThreads > 1) {
            try {
                // The pattern is serialized once into memory and deserialized once per extra
                // thread; with four threads, patterns[1] to patterns[3] are three objects read
                // from the same bytes as patterns[0]. 4,000,000 is only the buffer's starting
                // capacity, and it grows if needed.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(4000000);
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(pattern);
                oos.close();
                byte[] abSerialized = baos.toByteArray();
                ByteArrayInputStream bais = new ByteArrayInputStream(abSerialized);
                for (int i=1;i<_iNoOfThreads;i++) {
                    // Each copy opens a fresh ObjectInputStream because each one has to read the
                    // stream header from the start of the bytes.
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    patterns[i] = (Pattern) ois.readObject();
                    // reset rewinds the byte stream to its mark, which is position zero since mark
                    // was never called, so the next copy reads the same serialized bytes again.
                    bais.reset();
                }
            }
            catch (IOException ioe) {
                _logger.logp(Level.SEVERE, "net.mirovik.xrd.mod.script.Script", "getFit", "IOException in getFit", ioe);
                // Serialization failures become unchecked exceptions, ending getFit before any
                // evolution is started.
                throw new RuntimeException("Internal error:\n" + ioe.getMessage());

            }
            catch (ClassNotFoundException cnfe) {
                _logger.logp(Level.SEVERE, "net.mirovik.xrd.mod.script.Script", "getFit", "ClassNotFoundException in getFit", cnfe);
                throw new RuntimeException("Internal error:\n" + cnfe.getMessage());
            }
        } else {
            assert _iNoOfThreads == 1;
        }

        // The evolution receives this script plus all copies; the GUI listener is attached before
        // start so it hears the run from its beginning.
        ModEvol evol = new ModEvol(this, patterns, POP_SIZE, iThisNoOfGenerations);
        evol.addActionListener(_gui);
        evol.start();

        // set progress phase
        _gui.setDescription(pattern.toString());
        // Tells the GUI whether the run now starting is quick; in mixed mode it is shown as quick
        // until a promising result switches it off for the extra run.
        _gui.setPhaseQuick(_iMode != FULL_MODE);

        // stop time to get information about fitting time
        long lBefore = System.currentTimeMillis();
        try {
            // An InterruptedException is swallowed, so an interrupt ends the wait just as a notify
            // does; the progress check below then decides whether the run finished.
            this.wait();    // just wait for notify()
        }
        catch (InterruptedException ex) {
        }

        double dFit = 0;
        // Only a progress of exactly 100 counts as finished; any other value is treated as stopped
        // and yields NaN.
        if (evol.getProgress() == 100) {
            Chromosome bestOne = evol.getBestChromosome();
            // The fit is the best chromosome's error scaled by the evolution's maximum error into
            // a percentage: for example 0.09 over 1.0 gives 9%, which beats the default 10.5
            // limit, while 0.11 over 1.0 gives 11%.
            dFit = bestOne.getFit() / evol.getMaxError() * 100;

            // if a good fit was got add more generations to get the ultimate fit
            if (_iMode == MIXED_MODE && dFit < _dQuickR2Limit) {
                _logger.logp(Level.FINE, "net.mirovik.xrd.mod.script.Script",
                             "getFit",
                             "Received good fit (" + dFit +
                             "%) for MIXED_MODE, restarting evolution" +
                             _sNewLine);

                // show progress of the next run
                evol.calcPatternForBestChromosome();
                _gui.setPhaseQuick(false);

                // create new evolution process with QUICK_NO_OF_GENERATIONS generations
                evol = new ModEvol(this, patterns,
                                          POP_SIZE, QUICK_NO_OF_GENERATIONS);
                evol.addActionListener(_gui);
                evol.start();
                try {
                    this.wait();
                }
                catch (InterruptedException ex) {
                }    //nothing special
                // A stopped second run returns NaN at once, skipping addResult and the final
                // logging.
                if (evol.getProgress() != 100) {
                    _logger.logp(Level.INFO, "net.mirovik.xrd.mod.script.Script", "getFit",
                                 "Analysis stopped");
                    return Double.NaN;
                }
            }

            // lBefore was taken before the first wait, so in mixed mode the logged time covers
            // both runs; integer division truncates it to whole seconds.
            _logger.logp(Level.FINE, "net.mirovik.xrd.mod.script.Script", "getFit",
                         "calc took " + ((System.currentTimeMillis() - lBefore) / 1000) +
                         "s" + _sNewLine);
            // restore best fit
            evol.calcPatternForBestChromosome();

            _gui.addResult(pattern);

            // dFit is recomputed so the returned value reflects the last evolution, which in mixed
            // mode is the extra run.
            bestOne = evol.getBestChromosome();
            dFit = bestOne.getFit() / evol.getMaxError() * 100;

            _logger.logp(Level.INFO, "net.mirovik.xrd.mod.script.Script", "getFit",
                         "Best fit: " + dFit + "%" + _sNewLine);

            // dump best fit structure to the log file
            _logger.logp(Level.FINER, "net.mirovik.xrd.mod.script.Script", "getFit",
                         "*** best fit structure ***" + _sNewLine +
                         pattern.toString() + _sNewLine + pattern.getModel(""));
        }
        else {
            // NaN is the signal each run* method tests with Double.isNaN to return INTERRUPTED.
            dFit = Double.NaN;
            _logger.logp(Level.INFO, "net.mirovik.xrd.mod.script.Script", "getFit",
                         "Analysis stopped");
        }

        return dFit;
    }

    /**
     * Outcome of a chain of steps: iResult holds one of the DONE to REQUEST_R3_IS codes, and
     * lastSubPattern is set only with a REQUEST code, carrying the step the caller should build
     * the next R level from.
     */
    protected class SubResult {
        protected int iResult = 0;
        protected SubPattern lastSubPattern = null;

        public SubResult(int iResult, SubPattern lastSubPattern) {
            this.iResult = iResult;
            this.lastSubPattern = lastSubPattern;
        }
    }

    /**
     * Pairs a step's mixed-layer phase with the full Pattern built around it; the phase is kept
     * apart so the next step can recreate from it or duplicate it.
     */
    protected class SubPattern {
        protected MixedLayerPhase phase = null;
        protected Pattern pattern = null;

        public SubPattern(MixedLayerPhase cPhase, Pattern cPattern) {
            phase = cPhase;
            pattern = cPattern;
        }
    }


    /**
     * Notifies a thread waiting in getFit; it must be synchronized because notify requires holding
     * this monitor. If nothing is waiting, the notification has no effect.
     */
    public synchronized void wakeUp() {
        this.notify();    // wake up the thread
    }

    /**
     * Glycol R0 chain entry: fits two-component IS, returns DONE on success, and otherwise moves
     * to ISS using this step as reference with the phase always recreated. bRecreate affects only
     * this first step; with false, refPattern must be non-null because createStep then duplicates
     * its phase.
     */
    protected SubResult runR0TwoCompGly(SubPattern refPattern, boolean bRecreate) {
        SubPattern pattern_IS_R0_GLY = createStep(IS, R0, GLY, WITHOUT_EDGES,
            refPattern, bRecreate);

        double dR2_IS_R0_GLY = getFit(pattern_IS_R0_GLY.pattern);

        if (Double.isNaN(dR2_IS_R0_GLY)) {
            return new SubResult(INTERRUPTED, null);
        } else if (dR2_IS_R0_GLY < _dR2Limit) {
            return new SubResult(DONE, null);
        } else {
            return this.runR0ThreeCompGly(pattern_IS_R0_GLY, true);
        }
    }

    /**
     * Fits ISS at R0 from refPattern; if that is still above the limit it asks for R1 IS and hands
     * back refPattern (the IS R0 step when reached from runR0TwoCompGly), not the ISS step just
     * fitted.
     */
    protected SubResult runR0ThreeCompGly(SubPattern refPattern, boolean bRecreate) {
        SubPattern pattern_ISS_R0_GLY = createStep(ISS, R0, GLY, WITHOUT_EDGES,
            refPattern,
            bRecreate);
        double dR2_ISS_R0_GLY = getFit(pattern_ISS_R0_GLY.pattern);

        if (Double.isNaN(dR2_ISS_R0_GLY)) {
            return new SubResult(INTERRUPTED, null);
        } else if (dR2_ISS_R0_GLY < _dR2Limit) {
            return new SubResult(DONE, null);
        } else {
            return new SubResult(REQUEST_R1_IS, refPattern);
        }
    }

    // aditional calculations when H2O used

    protected SubResult runR0TwoCompWat(SubPattern refPattern,
                                        boolean bRecreate) {

        // Air-dry counterpart of runR0TwoCompGly, with the same NaN, limit and fallback rules.
        SubPattern pattern_IS_R0_WAT = createStep(IS, R0, AIR_DRY, WITHOUT_EDGES, //without K edges during Water serie run
                                                  refPattern, bRecreate);
        double dR2_IS_R0_WAT = getFit(pattern_IS_R0_WAT.pattern);

        if (Double.isNaN(dR2_IS_R0_WAT)) {
            return new SubResult(INTERRUPTED, null);
        } else if (dR2_IS_R0_WAT < _dR2Limit) {
            return new SubResult(DONE, null);
        } else {
            return runR0ThreeCompWat(pattern_IS_R0_WAT, true);
        }
    }

    /**
     * Fit water data R0 ISS
     */
    protected SubResult runR0ThreeCompWat(SubPattern refPattern, boolean bRecreate) {

        // Unlike the glycol chain, a failed ISS fit gets one more try as ISSS, built from the ISS
        // step with a recreated phase; only if that also fails is R1 requested, again with
        // refPattern rather than the ISS or ISSS step.
        SubPattern pattern_ISS_R0_WAT = createStep(ISS, R0, AIR_DRY, WITHOUT_EDGES, //without K edges
                                                   refPattern, bRecreate);

        double dR2_ISS_R0_WAT = getFit(pattern_ISS_R0_WAT.pattern);

        if (Double.isNaN(dR2_ISS_R0_WAT)) {
            return new SubResult(INTERRUPTED, null);
        } else if (dR2_ISS_R0_WAT < _dR2Limit) {
            return new SubResult(DONE, null);
        } else {
            // water: additional calculations for unbounded water component
            SubPattern pattern_ISSS_R0_WAT =
                                             createStep(ISSS, R0, AIR_DRY,
                                                        WITHOUT_EDGES,
                                                        pattern_ISS_R0_WAT,
                                                        true); //recreate phases.ISSS
            double dR2_ISSS_R0_WAT = getFit(pattern_ISSS_R0_WAT.pattern);

            if (Double.isNaN(dR2_ISSS_R0_WAT)) {
                return new SubResult(INTERRUPTED, null);
            } else if (dR2_ISSS_R0_WAT < _dR2Limit) {
                return new SubResult(DONE, null);
            } else {
                return new SubResult(REQUEST_R1_IS, refPattern);
            }
        }
    }

    /**
     * Same flow as at R0, one level up: IS R1 first, then ISS R1 built from the IS R1 step with a
     * recreated phase.
     */
    protected SubResult runR1TwoCompGly(SubPattern pattern_R0, boolean bRecreate) {

        SubPattern pattern_IS_R1_GLY = createStep(IS, R1, GLY, WITHOUT_EDGES, pattern_R0,
            bRecreate);
        double dR2_IS_R1_GLY = getFit(pattern_IS_R1_GLY.pattern);


        if (Double.isNaN(dR2_IS_R1_GLY)) {
            return new SubResult(INTERRUPTED, null);
        } else if (dR2_IS_R1_GLY < _dR2Limit) {
            return new SubResult(DONE, null);
        } else {
            return this.runR1ThreeCompGly(pattern_IS_R1_GLY, true);
        }

    }

    /**
     * A failing ISS R1 fit returns REQUEST_R2_IS with pattern_R0, which when reached through
     * runR1TwoCompGly is the IS R1 step.
     */
    protected SubResult runR1ThreeCompGly(SubPattern pattern_R0, boolean bRecreate) {

        SubPattern pattern_ISS_R1_GLY = createStep(ISS, R1, GLY, WITHOUT_EDGES,
            pattern_R0,
            bRecreate);
        double dR2_ISS_R1_GLY = getFit(pattern_ISS_R1_GLY.pattern);

        if (Double.isNaN(dR2_ISS_R1_GLY)) {
            return new SubResult(INTERRUPTED, null);
        } else if (dR2_ISS_R1_GLY < _dR2Limit) {
            return new SubResult(DONE, null);
        } else {
            return new SubResult(REQUEST_R2_IS, pattern_R0);
        }

    }

    /*
     * ---------------------------- Airdry serie R1 ----------------------------------------------------
     */
    protected SubResult runR1TwoCompWat(SubPattern pattern_R0, boolean bRecreate) {

        SubPattern pattern_IS_R1_WAT = createStep(IS, R1,
            AIR_DRY,
            WITHOUT_EDGES,
            pattern_R0,
            bRecreate);
        double dR2_IS_R1_WAT = getFit(pattern_IS_R1_WAT.pattern);


        if (Double.isNaN(dR2_IS_R1_WAT)) {
            return new SubResult(INTERRUPTED, null);
        } else if (dR2_IS_R1_WAT < _dR2Limit) {
            return new SubResult(DONE, null);
        } else {
            return this.runR1ThreeCompWat(pattern_IS_R1_WAT, true);
        }

    }

    /**
     * As at R0, the air-dry series adds an ISSS attempt built from the ISS R1 step before
     * requesting R2.
     */
    protected SubResult runR1ThreeCompWat(SubPattern pattern_R0, boolean bRecreate) {

        SubPattern pattern_ISS_R1_WAT = createStep(ISS, R1, AIR_DRY,
            WITHOUT_EDGES,
            pattern_R0,
            bRecreate);
        double dR2_ISS_R1_WAT = getFit(pattern_ISS_R1_WAT.pattern);

        if (Double.isNaN(dR2_ISS_R1_WAT)) {
            return new SubResult(INTERRUPTED, null);
        } else if (dR2_ISS_R1_WAT < _dR2Limit) {
            return new SubResult(DONE, null);
        } else {

            // additional calculations for unbounded vermiculite / smectite
            SubPattern pattern_ISSS_R1_WAT = createStep(ISSS, R1, AIR_DRY,
                WITHOUT_EDGES, pattern_ISS_R1_WAT,
                true); //recreate vermiculite/smectite
            double dR2_ISSS_R1_WAT = getFit(pattern_ISSS_R1_WAT.pattern);


            if (Double.isNaN(dR2_ISSS_R1_WAT)) {
                return new SubResult(INTERRUPTED, null);
            } else if (dR2_ISSS_R1_WAT < _dR2Limit) {
                return new SubResult(DONE, null);
            } else {
                return new SubResult(REQUEST_R2_IS, pattern_R0);
            }
        }

    }

    /*
     * ------------------------- Glycol serie R2 ------------------------------
     */
    protected SubResult runR2TwoCompGly(SubPattern pattern_R1_GLY, boolean bRecreate) {

        // Glycol R2 repeats the R1 flow: IS first, then ISS from the IS R2 step.
        SubPattern pattern_IS_R2_GLY = createStep(IS, R2, GLY, WITHOUT_EDGES, pattern_R1_GLY,
            bRecreate);
        double dR2_IS_R2_GLY = getFit(pattern_IS_R2_GLY.pattern);


        if (Double.isNaN(dR2_IS_R2_GLY)) {
            return new SubResult(INTERRUPTED, null);
        } else if (dR2_IS_R2_GLY < _dR2Limit) {
            return new SubResult(DONE, null);
        } else {
            return this.runR2ThreeCompGly(pattern_IS_R2_GLY, true);
        }

    }

    protected SubResult runR2ThreeCompGly(SubPattern pattern_R1_GLY, boolean bRecreate) {

        SubPattern pattern_ISS_R2_GLY = createStep(ISS, R2, GLY, WITHOUT_EDGES,
            pattern_R1_GLY,
            bRecreate);
        double dR2_ISS_R2_GLY = getFit(pattern_ISS_R2_GLY.pattern);


        if (Double.isNaN(dR2_ISS_R2_GLY)) {
            return new SubResult(INTERRUPTED, null);
        } else if (dR2_ISS_R2_GLY < _dR2Limit) {
            return new SubResult(DONE, null);
        } else {
            // REQUEST_R3_IS carries pattern_R1_GLY, which through runR2TwoCompGly is the IS R2
            // step.
            return new SubResult(REQUEST_R3_IS, pattern_R1_GLY);
        }

    }

    /*
     * ---------------------- Airdry serie R2 --------------------------------------------
     */
    protected SubResult runR2TwoCompWat(SubPattern pattern_R1_WAT, boolean bRecreate) {

        // Air-dry R2 has no ISSS attempt, unlike R0 and R1; it goes from IS to ISS only.
        SubPattern pattern_IS_R2_WAT = createStep(IS, R2, AIR_DRY, WITHOUT_EDGES,
            pattern_R1_WAT,
            bRecreate);
        double dR2_IS_R2_WAT = getFit(pattern_IS_R2_WAT.pattern);


        if (Double.isNaN(dR2_IS_R2_WAT)) {
            return new SubResult(INTERRUPTED, null);
        } else if (dR2_IS_R2_WAT < _dR2Limit) {
            return new SubResult(DONE, null);
        } else {
            return this.runR2ThreeCompWat(pattern_IS_R2_WAT, true);
        }

    }

    protected SubResult runR2ThreeCompWat(SubPattern pattern_R1_WAT, boolean bRecreate) {

        SubPattern pattern_ISS_R2_WAT = createStep(ISS, R2, AIR_DRY, WITHOUT_EDGES,
            pattern_R1_WAT,
            bRecreate);
        double dR2_ISS_R2_WAT = getFit(pattern_ISS_R2_WAT.pattern);


        if (Double.isNaN(dR2_ISS_R2_WAT)) {
            return new SubResult(INTERRUPTED, null);
        } else if (dR2_ISS_R2_WAT < _dR2Limit) {
            return new SubResult(DONE, null);
        } else {
            return new SubResult(REQUEST_R3_IS, pattern_R1_WAT);
        }

    }

    /*
     * --------------------- Glycol serie R3 (no ISS) ------------------------
     */
    protected SubResult runR3TwoCompGly(SubPattern pattern_R2_GLY, boolean bRecreate) {

        // R3 is the last level: only IS is tried, and a fit above the limit returns FAILED with no
        // pattern, ending the chain.
        SubPattern pattern_IS_R3_GLY = createStep(IS, R3, GLY, WITHOUT_EDGES, pattern_R2_GLY,
            bRecreate);
        double dR2_IS_R3_GLY = getFit(pattern_IS_R3_GLY.pattern);


        if (Double.isNaN(dR2_IS_R3_GLY)) {
            return new SubResult(INTERRUPTED, null);
        } else if (dR2_IS_R3_GLY < _dR2Limit) {
            return new SubResult(DONE, null);
        } else {
            return new SubResult(FAILED, null);
        }

    }

    /**
     * Air-dry counterpart of runR3TwoCompGly, also ending in FAILED when the limit is not met.
     */
    protected SubResult runR3TwoCompWat(SubPattern pattern_R2_WAT, boolean bRecreate) {

        SubPattern pattern_IS_R3_WAT = createStep(IS, R3, AIR_DRY, WITHOUT_EDGES,
            pattern_R2_WAT,
            bRecreate);
        double dR2_IS_R3_WAT = getFit(pattern_IS_R3_WAT.pattern);


        if (Double.isNaN(dR2_IS_R3_WAT)) {
            return new SubResult(INTERRUPTED, null);
        } else if (dR2_IS_R3_WAT < _dR2Limit) {
            return new SubResult(DONE, null);
        } else {
            return new SubResult(FAILED, null);
        }

    }

    /**
     * A tool function to create a step of modeling
     *
     * @param iPhaseType   one of the available phases
     * @param iR           one of the availible number of layers
     * @param iPhaseState  one of the availible phase states
     * @param bWithEdges   if edges of non-edges are used for build
     * @param previous     a SubPattern containing fit results of the previous step
     * @param bRecreateIS  if true, a new mixed-layer phase is created (based on the
     *                     previous one if given); otherwise the previous phase is copied
     * @return an instance of the SubPattern class presenting an intermediate step results
     */
    protected SubPattern createStep(int iPhaseType, int iR, int iPhaseState,
                                    boolean bWithEdges, SubPattern previous,
                                    boolean bRecreateIS) {

        // Builds the phase first, then the phase array, then the Pattern; the pattern needs the
        // finished mixture before sigma-star, experimental data and ranges are attached.
        MixedLayerPhase phase = null;

        // create a new phase
        if (bRecreateIS) {
            // With recreation the factory builds a new phase, seeded from the previous step's
            // phase when one is given; the last argument says whether a global sigma-star is in
            // use.
            phase = PhaseFactory.createMixedLayerPhase(iPhaseType, iR,
                iPhaseState, bWithEdges, _patternParams,
                previous != null ? previous.phase : null,
                _globalSigmaStar != null);
        } else {
            // else make a copy of the phase passed to reuse
            // evolution results
            Phase[] aISPhase = new Phase[] {
                               previous.phase};
            // Without recreation the previous phase goes through Phase.duplicatePhases and the
            // first result is cast back to MixedLayerPhase; previous must not be null on this
            // path.
            phase = (MixedLayerPhase) Phase.duplicatePhases(aISPhase)[0];
        }

        ArrayList alPhases = new ArrayList(7);
        alPhases.add(phase);

        // .. and see if we have something aside IS
        Phase[] phases = null;
        // The mixed-layer phase is always at index 0, followed by the single phases in their
        // stored order; for example two single phases give an array of three.
        if (_aMonoPhases != null) {
            // if we have
            Phase[] aMonoPhasesDuplicate = Phase.duplicatePhases(_aMonoPhases);
            phases = new Phase[1 + aMonoPhasesDuplicate.length];
            phases[0] = phase; // IS - 1st
            for (int i = 0; i < aMonoPhasesDuplicate.length; i++) {
                phases[i + 1] = aMonoPhasesDuplicate[i];
            }
        } else {
            phases = new Phase[1];
            phases[0] = phase;
        }

        // The boolean tells Pattern whether a global sigma-star is in use, matching the flag given
        // to the factory above.
        Pattern pattern =
            new Pattern(_patternParams,
                        new Mixture(phases, _patternParams),
                        _globalSigmaStar != null);

        if (_globalSigmaStar != null) {
            pattern.restrictSigmaStar(_globalSigmaStar);
        }
        //link the experimental pattern
        pattern.setExpPattern(_expPattern);
        // Every pattern receives the same excluded-range list held by this script, which is null
        // when none was supplied.
        pattern.setExcludedRanges(_lExcludedRanges);

        // dump created pattern to log file
        _logger.logp(Level.FINEST, "net.mirovik.xrd.mod.script.Script",
                     "createStep",
                     "*** created structure ***" + _sNewLine +
                     pattern.toString() + _sNewLine +
                     pattern.getModel(""));

        // The returned phase is the object placed first in the phase array handed to Mixture,
        // paired with the pattern built from it.
        return new SubPattern(phase, pattern);
    }

}
