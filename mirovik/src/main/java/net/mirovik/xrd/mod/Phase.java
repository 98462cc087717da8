package net.mirovik.xrd.mod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;

import net.mirovik.xrd.UserDiffractogram;
import net.mirovik.xrd.Z;
import net.mirovik.xrd.mod.equation.MonoEdgeEquation;
import net.mirovik.xrd.mod.equation.MonoRegularEquation;
import net.mirovik.xrd.mod.gene.GeneConnector;
import net.mirovik.xrd.mod.layer.AbstractLayer;
import net.mirovik.xrd.mod.layer.LayerAndEdge;
import net.mirovik.xrd.mod.layer.edge.AbstractEdge;
import net.mirovik.xrd.mod.probab.Probability;
import net.mirovik.xrd.util.AnyDistribution;
import net.mirovik.xrd.util.Distribution;
import net.mirovik.xrd.util.LognormalDistribution;

import org.jdom.Element;

/**
 * A mono-phase. Class declares the attributes of all phases.
 */
public class Phase implements Serializable
{
  /**
   * Also used when phases are deep-copied through serialization in duplicatePhases().
   */
  private static final long serialVersionUID = 7904885074723556409L;

  // Numbers of layers/edges must match
  protected transient UserDiffractogram _pattern = null;
  /**
   * _edge is either null or the same length as _layer; edge i belongs to layer i, as
   * applyAbsoluteScale() pairs them by index.
   */
  protected AbstractLayer[] _layer = null;
  protected AbstractEdge[] _edge = null;
  protected Distribution _distrib = null;
  protected PatternParams _patternParams = null;
  protected int _iPhaseType = 0;
  /**
   * Number of sample points between the minimum and maximum 2-theta, both ends included.
   */
  protected int _iNoOfData = 0;

  private String _sDescription = "unknown";

  private String _sSummaryDescription = "unknown";

  // absolute lowest value of Tmean
  public static final double T_MEAN_LOW_LIMIT = 1d;

  // absolute highest value of Tmean
  public double T_MEAN_HIGH_LIMIT = 60d;

  // typical value of Tmean
  public static final double T_MEAN_DEFAULT = 4d;

  // decay constant of Tmean distribution in probability guessing
  public static final double T_MEAN_DECAY_CONST = 2d;

  // The distribution is truncated to save computation time. But
  // any value of the Tmean will be matched within this limit
  // (that means that the distribution will never be truncated by
  // the arbitrary limit).
  protected static final double T_LIMIT_FACTOR = 2.5;

  // TMean represented by a connector
  protected GeneConnector _tMeanGene = null;

  // Is Tmean in the simulation active?
  // If false, Tmean is frozen and not listed in connectors
  // and neither cruncher/predictor takes it into account.
  // T-mean gene is always present (and must be present for
  // the code to work).
  protected boolean _bTMeanGeneActive = true;

  // The additional connector used for sigma-star if needed.
  protected GeneConnector _sigmaGeneConnector = null;

  // Is sigma* in the simulation active?
  // If false, sigma-star is frozen and neither cruncher/predictor takes it into account.
  protected boolean _bSigmaGeneActive = true;

  private static Logger _logger = Logger.getLogger("net.mirovik.xrd.mod.Phase");

  /**
   * Constructs a simple mono phase with one layer and one edge.
   * The edge may be null if no edge is present.
   * Defaults to lognormal distribution.
   * @param patternParams Pattern parameters.
   * @param layer One layer.
   * @param edge One edge or null.
   * @param iPhaseType Type of the phase for future GA computing.
   */
  public Phase(PatternParams patternParams, AbstractLayer layer, AbstractEdge edge, int iPhaseType)
  {
    this(patternParams, layer, edge, iPhaseType, false);
  }

  /**
   * Constructs a simple mono phase with one layer and one edge.
   * The edge may be null if no edge is present.
   * Defaults to lognormal distribution.
   * @param patternParams Pattern parameters.
   * @param layer One layer.
   * @param edge One edge or null.
   * @param iPhaseType Type of the phase for future GA computing.
   * @param bWithSigmaStar Consider sigma-star? If true, an inactive sigma-star connector is created.
   */
  public Phase(PatternParams patternParams, AbstractLayer layer, AbstractEdge edge, int iPhaseType,
    boolean bWithSigmaStar)
  {
    _layer = new AbstractLayer[ 1];
    _layer[0] = layer;
    if (edge != null)
    {
      _edge = new AbstractEdge[ 1];
      _edge[0] = edge;
    }
    // With the default high limit of 60 and factor 2.5, the distribution is truncated at ceil(150)
    // = 150 classes.
    _distrib = new LognormalDistribution(T_MEAN_DEFAULT, calcDistLimit(T_MEAN_HIGH_LIMIT, T_LIMIT_FACTOR));
    _iPhaseType = iPhaseType;
    _patternParams = patternParams;
    // Counts sample points including both ends; rounding absorbs floating error, e.g. (40 - 2) /
    // 0.02 = 1899.99... rounds to 1900, plus 1 gives 1901.
    _iNoOfData = (int)Math.round( (_patternParams.getMax2theta() - _patternParams.getMin2theta())
      / _patternParams.getStepSize()) + 1;
    _pattern = new UserDiffractogram(_patternParams.getMin2theta(), _patternParams.getMax2theta(),
      _patternParams.getStepSize());

    _tMeanGene = new GeneConnector(T_MEAN_LOW_LIMIT, T_MEAN_HIGH_LIMIT, T_MEAN_DEFAULT, T_MEAN_DECAY_CONST);
    _tMeanGene.getGene().setName("Tmean");

    if (bWithSigmaStar)
    {
      // The arguments follow the Tmean connector's order: low limit, high limit, default value,
      // decay constant; the connector starts inactive.
      _sigmaGeneConnector = new GeneConnector(PatternParams.LP_ORIENTATION_LOW, PatternParams.LP_ORIENTATION_HIGH, Pattern.LP_ORIENTATION_DEFAULT, Pattern.LP_ORIENTATION_DEC_CONST);
      _sigmaGeneConnector.getGene().setName("sigma-star");
      _sigmaGeneConnector.setActive(false);
    }
  }

  /**
   * Constructs a mono phase with the given layers.
   * Defaults to lognormal distribution.
   * @param patternParams Pattern parameters.
   * @param layers Arrays of the layers.
   * @param edges Array of edges or null if no edges are present.
   * @param iPhaseType Type of the phase for future GA computing.
   * @param dTMeanHighLimit Variable high limit of T mean distribution. Should be a multiple of 32 to allow easy DCT transform determination.
   */
  protected Phase(PatternParams patternParams, AbstractLayer[] layers, AbstractEdge[] edges, int iPhaseType,
    double dTMeanHighLimit)
  {
    this(patternParams, layers, edges, iPhaseType, false, dTMeanHighLimit);
  }

  /**
   * Constructs a mono phase with the given layers.
   * Defaults to lognormal distribution.
   * @param patternParams Pattern parameters.
   * @param layers Arrays of the layers.
   * @param edges Array of edges or null if no edges are present.
   * @param iPhaseType Type of the phase for future GA computing.
   * @param bWithSigmaStar Consider sigma-star? If true, an inactive sigma-star connector is created.
   * @param dTMeanHighLimit Variable high limit of T mean distribution. Should be a multiple of 32 to allow
   * easy DCT transform determination.
   */
  protected Phase(PatternParams patternParams, AbstractLayer[] layers, AbstractEdge[] edges, int iPhaseType,
    boolean bWithSigmaStar, double dTMeanHighLimit)
  {
    // Edges, when given, must pair one-to-one with layers.
    assert edges == null || layers.length == edges.length;
    _layer = layers;
    _edge = edges;
    // This must run before the distribution and the Tmean connector are built, since both read
    // T_MEAN_HIGH_LIMIT; it is an instance field, so each phase keeps its own limit.
    T_MEAN_HIGH_LIMIT = dTMeanHighLimit;
    _distrib = new LognormalDistribution(T_MEAN_DEFAULT, calcDistLimit(T_MEAN_HIGH_LIMIT, T_LIMIT_FACTOR));
    _iPhaseType = iPhaseType;
    _patternParams = patternParams;
    _iNoOfData = (int)Math.round( (_patternParams.getMax2theta() - _patternParams.getMin2theta())
      / _patternParams.getStepSize()) + 1;
    _pattern = new UserDiffractogram(_patternParams.getMin2theta(), _patternParams.getMax2theta(),
      _patternParams.getStepSize());

    _tMeanGene = new GeneConnector(T_MEAN_LOW_LIMIT, T_MEAN_HIGH_LIMIT, T_MEAN_DEFAULT, T_MEAN_DECAY_CONST);
    _tMeanGene.getGene().setName("Tmean");

    if (bWithSigmaStar)
    {
      _sigmaGeneConnector = new GeneConnector(PatternParams.LP_ORIENTATION_LOW, PatternParams.LP_ORIENTATION_HIGH, Pattern.LP_ORIENTATION_DEFAULT, Pattern.LP_ORIENTATION_DEC_CONST);
      _sigmaGeneConnector.getGene().setName("sigma-star");
      _sigmaGeneConnector.setActive(false);
    }
  }

  /**
   * Returns the phase type (set during the phase construction).
   * @return The phase type.
   */
  public int getPhaseType()
  {
    return _iPhaseType;
  }

  /**
   * Get the array of phase layers.
   * @return The layer array.
   */
  public AbstractLayer[] getLayers()
  {
    return _layer;
  }

  /**
   * Get the array of phase edges.
   * @return The edge array.
   */
  public AbstractEdge[] getEdges()
  {
    return _edge;
  }

  /**
   * Return a layer by name. It is guaranteed there will be just one
   * (or none).
   * @param sName Name of the searched layer. For clayey layers, a name
   * like "GLY" or "WAT" is typical.
   * @param bFailOnMissing If true, a exception is thrown if such a layer
   * could not be found.
   * @return The searched layer or null if no one was found.
   */
  public AbstractLayer getLayer(String sName, boolean bFailOnMissing)
  {
    AbstractLayer layer = null;
    boolean bMoreThanOne = false;
    for (int i = 0; i < _layer.length; i++)
    {
      // A null name passed in never matches; a layer with a null name fails here.
      if ( _layer[i].getName().equals(sName))
      {
        if (layer != null)
        {
          // this should never happen in the consistent code
          bMoreThanOne = true;
          // Stopping at the second match is enough to report the duplicate below.
          break;
        }
        layer = _layer[i];
      }
    }

    if (layer == null && bFailOnMissing)
    {
      throw new IllegalArgumentException("Could not find layer " + sName + " in phase type "
        + getPhaseType());
    }

    if (bMoreThanOne)
    {
      throw new IllegalArgumentException("There is more than one layer '" + sName + "' in phase type "
        + getPhaseType());
    }

    return layer;
  }

  /**
   * Return a edge by name. It is guaranteed there will be just one
   * (or none).
   * @param sName Name of the searched edge.
   * @param bFailOnMissing If true, a exception is thrown if such a layer
   * could not be found.
   * @return The searched edge or null if no one was found.
   */
  public AbstractEdge getEdge(String sName, boolean bFailOnMissing)
  {
    AbstractEdge edge = null;
    boolean bMoreThanOne = false;
    // Requires edges to be present; _edge is null for phases without edges.
    for (int i = 0; i < _edge.length; i++)
    {
      if ( _edge[i].getName().equals(sName))
      {
        if (edge != null)
        {
          // this should never happen in the consistent code
          bMoreThanOne = true;
          break;
        }
        edge = _edge[i];
      }
    }

    if (edge == null && bFailOnMissing)
    {
      throw new IllegalArgumentException("Could not find edge " + sName + " in phase type "
        + getPhaseType());
    }

    if (bMoreThanOne)
    {
      throw new IllegalArgumentException("There is more than one edge '" + sName
        + "' in phase type " + getPhaseType());
    }

    return edge;
  }

  /**
   * Finds out if at least one of the layers is a Gly layer.
   * @return True if at least one of the layers is a Gly layer.
   */
  public boolean isGlyLayer()
  {
    boolean bIs = false;
    for (int i = 0; i < _layer.length; i++)
    {
      // Detection goes by the layer's class name, so renaming a layer class changes the result.
      bIs |= _layer[i].getClass().getName().indexOf("Gly") > -1;
    }
    return bIs;
  }

  /**
   * Finds out if at least one of the layers is a Wat layer.
   * @return True if at least one of the layers is a Wat layer.
   */
  public boolean isWatLayer()
  {
    boolean bIs = false;
    for (int i = 0; i < _layer.length; i++)
    {
      bIs |= _layer[i].getClass().getName().indexOf("Wat") > -1;
    }
    return bIs;
  }

  /**
   * Get the crystallite distribution.
   * @return Currently used crystallite size distribution.
   */
  public Distribution getDistribution()
  {
    return _distrib;
  }

  /**
   * Set the crystallite distribution. Used for single crystal distribution.
   * Deactivates the Tmean gene.
   * @param distrib Distribution.
   */
  public void setDistribution(Distribution distrib)
  {
    _distrib = distrib;
    // Turning Tmean off keeps calcIntensities() and the connector lists from treating a
    // non-lognormal distribution as Tmean-driven.
    _bTMeanGeneActive = false;
  }

  /**
   * Calculates intensities stored in pattern based on the current properties
   * of the phase (layers, edges).
   */
  public void calcIntensities()
  {
    // recompute the distribution if needed
    if (_bTMeanGeneActive)
    {
      ( (LognormalDistribution)_distrib).recalcDistribution(_tMeanGene.getValue(), calcDistLimit(_tMeanGene.
        getValue(), T_LIMIT_FACTOR));
    }

    // Only the first layer and edge are used here; each must be updated and have its variable
    // factors computed before the equation reads its factors.
    _layer[0].updateLayer();
    _layer[0].computeVariableFactors();
    if (_edge != null)
    {
      assert _edge.length == 1;
      _edge[0].updateLayer();
      _edge[0].computeVariableFactors();
    }

    Z z = _patternParams.getZ();
    double[] adIntens = _pattern.getIntensities();
    // The equation writes directly into the pattern's own intensity array.
    if (_edge == null)
    {
      // process with layers only
      MonoRegularEquation eq = new MonoRegularEquation();
      eq.compute(_layer[0].getFactorA(), _layer[0].getFactorB(), _layer[0].getDSpacing(), _layer[0].
        getDSpacingDelta(), z, _distrib, adIntens);
    }
    else
    {
      // process with layers and edge
      MonoEdgeEquation eq = new MonoEdgeEquation();
      eq.compute(_layer[0].getFactorA(), _layer[0].getFactorB(), _edge[0].getFactorAK(), _edge[0].getFactorBK(),
        _edge[0].getFactorA0(), _edge[0].getFactorB0(), _layer[0].getDSpacing(), _layer[0].getDSpacingDelta(),
        _edge[0].getDSpacing0(), z, _distrib, adIntens);
    }

    // apply absolute scale
    applyAbsoluteScale(null);
  }

  /**
   * Get the computed intensities. Results of the method is meaningless till first calculation.
   * @return The intensities. Values have absolute scale. Intensities
   * stand without the error profile.
   */
  public UserDiffractogram getIntensities()
  {
    // The phase's own pattern is returned, so later calculations change what the caller holds.
    return _pattern;
  }

  /**
   * Adds connectors (esp. variable factors) from all layers.
   * The connectors are added in the right order - i.e. in the order of layers appearance.
   * The sigma-star connector (if present) goes first, followed by the T-mean connector.
   * There is no structure preserved. This method might be used
   * either by generation computation or if a rough model performance overview needs be done.
   * @param lList List of already present connectors. New connectors are appended to it.
   * @param bActiveOnly Whether only the active connectors are requested (i.e. the connectors in active nodes and
   * layers while having the active VF flag).
   * @param bNoDuplicates Should duplicates be prevented? A connector already contained in the list
   * is then not added again.
   */
  public void addConnectors(List lList, boolean bActiveOnly, boolean bNoDuplicates)
  {
    // Order is fixed: sigma-star, then Tmean, then layers, then edges. A connector is skipped if
    // it is inactive and only active ones are asked for, or if it is already listed and duplicates
    // are to be prevented.
    if (_sigmaGeneConnector != null && (_bSigmaGeneActive && _sigmaGeneConnector.isActive() || !bActiveOnly) &&
      (!lList.contains(_sigmaGeneConnector) || !bNoDuplicates))
    {
      lList.add(_sigmaGeneConnector);
    }

    // The Tmean activity follows this phase's own flag, not the connector's.
    if ( (_bTMeanGeneActive || !bActiveOnly) && (!lList.contains(_tMeanGene) || !bNoDuplicates))
    {
      lList.add(_tMeanGene);
    }

    for (int i = 0; i < _layer.length; i++)
    {
      _layer[i].addConnectors(lList, bActiveOnly, bNoDuplicates);
    }

    if (_edge != null)
    {
      for (int i = 0; i < _edge.length; i++)
      {
        _edge[i].addConnectors(lList, bActiveOnly, bNoDuplicates);
      }
    }
  }

  /**
   * Adds connectors to a tree branch.
   * A node is created for each branch - either layer or edge.
   * All variable factors are always added. Name of the root node is supposed to be defined by the caller (and
   * is not set here).
   * This method solely serves to present the model state to the user.
   * Be directed to addConnectors() for the manipulation purposes.
   * @param parent Parent tree node. The branch is added as one of the parent children.
   */
  public void addConnectorsBranch(DefaultMutableTreeNode parent)
  {
    // The tree shows every connector regardless of activity flags.
    if (_sigmaGeneConnector != null)
    {
      parent.add(new DefaultMutableTreeNode(_sigmaGeneConnector));
    }

    parent.add(new DefaultMutableTreeNode(_tMeanGene));

    for (int i = 0; i < _layer.length; i++)
    {
      DefaultMutableTreeNode layerNode = new DefaultMutableTreeNode(_layer[i].getName());
      _layer[i].addConnectorsBranch(layerNode);
      parent.add(layerNode);
    }

    if (_edge != null)
    {
      for (int i = 0; i < _edge.length; i++)
      {
        DefaultMutableTreeNode edgeNode = new DefaultMutableTreeNode(_edge[i].getName());
        _edge[i].addConnectorsBranch(edgeNode);
        parent.add(edgeNode);
      }
    }
  }

  /**
   * Enable or disable the Tmean in the simulation. If disabled, the user has
   * to freeze the Tmean explicitly himself.
   * @param bActive Should the Tmean be active in the simulation?
   */
  public void setTMeanGeneActive(boolean bActive)
  {
    _bTMeanGeneActive = bActive;
  }

  /**
   * Is the Tmean active in the simulation?
   * @return True is the T-mean gene/connector is active.
   */
  public boolean isTMeanGeneActive()
  {
    return _bTMeanGeneActive;
  }

  /**
   * Freeze Tmean to value given. The distribution is recalculated immediately according to the lognormal
   * distribution params and the Tmean is not further considered in the simulation.
   * @param dTmean T mean.
   */
  public void freezeTMean(double dTmean)
  {
    // The value is stored in the gene as well, so later reads of the Tmean value match the frozen
    // distribution; the cast requires a lognormal distribution.
    _tMeanGene.setValue(dTmean);
    ( (LognormalDistribution)_distrib).recalcDistribution(dTmean, calcDistLimit(dTmean, T_LIMIT_FACTOR));
    _bTMeanGeneActive = false;
  }

  /**
   * Returns the tmean gene connector.
   * @return The gene connector. It is needed to manipulate the active flag.
   */
  public GeneConnector getTMeanConn()
  {
    return _tMeanGene;
  }

  /**
   * Set the T mean gene value. This is to allow to set the T mean value from
   * the generational simulation.
   * @param dValue Tmean value.
   */
  public void setTMeanGeneValue(double dValue)
  {
    // This only stores the value; the distribution follows on the next calcIntensities() and only
    // while Tmean is active.
    _tMeanGene.setValue(dValue);
  }

  /**
   * Returns the T mean gene value.
   * @return The value. Might be inactive if the T-mean gene is not enabled.
   */
  public double getTMeanGeneValue()
  {
    return _tMeanGene.getValue();
  }

  /**
   * Set the sigma-star gene value. This is to allow to set the sigma-star value from
   * the generational simulation.
   * @param dSigmaStar Sigma-star value (see the distribution description).
   */
  public void setSigmaStarGeneValue(double dSigmaStar)
  {
    // Callers must check isSigmaStarGenePresent() first; without assertions enabled, an absent
    // connector fails here with a NullPointerException.
    assert _sigmaGeneConnector != null : "Mishandling of sigma-star...";
    _sigmaGeneConnector.setValue(dSigmaStar);
  }

  /**
   * Returns the sigma-star gene value.
   * @return The value.
   */
  public double getSigmaStarGeneValue()
  {
    assert _sigmaGeneConnector != null : "Mishandling of sigma-star...";
    return _sigmaGeneConnector.getValue();
  }

  /**
   * Returns the sigma star gene connector.
   * @return The gene connector for sigma-star. It is needed to manipulate the active flag.
   */
  public GeneConnector getSigmaStarConn()
  {
    return _sigmaGeneConnector;
  }

  /**
   * Is sigma-star present?
   * @return True if sigma-star gene is present.
   */
  public boolean isSigmaStarGenePresent()
  {
    if (_sigmaGeneConnector != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Sigma-star gene will be added to the phases if the dist params of the pattern tell so.
   * This should only be called for consistency with the PatternParams dist type.
   * @param sigmaStarConn The sigma star connector. If null, a new connector with default
   * settings is established. When different from null, a clone is made.
   */
  public void establishSigmaStarGene(GeneConnector sigmaStarConn)
  {
    if (sigmaStarConn == null)
    {
      _sigmaGeneConnector = new GeneConnector(PatternParams.LP_ORIENTATION_LOW, PatternParams.LP_ORIENTATION_HIGH, Pattern.LP_ORIENTATION_DEFAULT, Pattern.LP_ORIENTATION_DEC_CONST);
      _sigmaGeneConnector.getGene().setName("sigma-star");
    }
    else
    {
      // Cloning keeps this phase from sharing a connector with the caller; unlike in the
      // constructor, a new connector here is not set inactive.
      _sigmaGeneConnector = (GeneConnector)sigmaStarConn.clone();
    }
  }

  /**
   * Sigma-star gene will not be added to the phases.
   * This should only be called for consistency with the PatternParams dist type.
   */
  public void removeSigmaStarGene()
  {
    _sigmaGeneConnector = null;
  }

  /**
   * Dumps the phase to readable output lines.
   * The first line always has the summary information.
   *
   * @return Array of lines to be formatted.
   * @param iProbabType Flag determining what kind of probability to dump (given also to the component phases).
   */
  public String[] dumpPhase(int iProbabType)
  {
    // The probability type is not used at this level; only the summary line is returned.
    String[] asLines = new String[1];
    asLines[0] = getSummaryDescription();

    return asLines;
  }

  /**
   * Return XML representation of the object.
   * Layers, the distribution, title.
   * @return jdom Element of the tag "phase".
   */
  public Element serializeXML()
  {
    Element phase = new Element("phase");
    phase.setAttribute("type", "mono");
    phase.setAttribute("name", getDescription());
    // Sigma-star is written only when present and active.
    if (_sigmaGeneConnector != null && _bSigmaGeneActive)
    {
      phase.setAttribute("sigma_star", String.valueOf(_sigmaGeneConnector.getValue()) );
    }

    Element[] layersAndEdges = LayerAndEdge.serializeXML(_layer, _edge);
    // Only the first element returned for layers and edges goes into the phase element.
    phase.addContent(layersAndEdges[0]);

    Element distribution = new Element("distribution");
    // Distributions of other types get no type attribute, though Tmean and Tmax are still written.
    if (_distrib instanceof LognormalDistribution)
    {
      distribution.setAttribute("type", "lognormal");
    }
    else if (_distrib instanceof AnyDistribution)
    {
      distribution.setAttribute("type", "single_crystal");
    }
    if (_distrib instanceof LognormalDistribution)
    {
      distribution.setAttribute("Tmean", String.valueOf( ( (LognormalDistribution)_distrib).getT()));
    }
    else
    {
      distribution.setAttribute("Tmean", String.valueOf(_distrib.getMean()));
    }
    // Tmax is the distribution's number of classes, i.e. its truncation limit.
    distribution.setAttribute("Tmax", String.valueOf(_distrib.getNoOfClasses()));
    phase.addContent(distribution);

    return phase;
  }

  /**
   * Set the phase description.
   * Set both summary and detailed description.
   * @param sDescription The description of the phase (it should appear in the phases tree).
   */
  public void setDescription(String sDescription)
  {
    _sDescription = sDescription;
    // The summary is derived from the same text, so the two are always set together.
    setSummaryDescription(sDescription);
  }

  /**
   * Return the current phase description.
   * @return Its description.
   */
  public String getDescription()
  {
    return _sDescription;
  }

  /**
   * Sets the summary description removing any "GLY" or "WAT".
   * @param sSummaryDescription Summary description. The method will remove the GLY and WAT
   * from the string.
   */
  private void setSummaryDescription(String sSummaryDescription)
  {
    // Each "WAT" or "GLY" is removed together with one preceding space, e.g. "Smectite GLY WAT"
    // becomes "Smectite"; a null description throws here.
    _sSummaryDescription = sSummaryDescription.replaceAll(" ?(WAT|GLY)", "");
  }

  /**
   * Get the summary description of the phase.
   * @return The summary description. Eliminates "GLY" and "WAT".
   */
  public String getSummaryDescription()
  {
    return _sSummaryDescription;
  }

  /**
   * Duplicates a phase or an array of phases.
   * @param aPhases Array of phases to be duplicated.
   * @return Duplicated phases or null if param is.
   */
  public static Phase[] duplicatePhases(Phase[] aPhases)
  {
    Phase[] aPhasesDuplicate = null;
    if (aPhases != null)
    {
      try
      {
        // deep copy through serialization
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1000000);
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(aPhases);
        oos.close();
        byte[] abSerialized = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(abSerialized);
        ObjectInputStream ois = new ObjectInputStream(bais);
        aPhasesDuplicate = (Phase[])ois.readObject();
      }
      catch (IOException ioe)
      {
        _logger.logp(Level.SEVERE, "net.mirovik.xrd.mod.Phase", "duplicatePhases",
          "IOException in phases duplication", ioe);
        throw new RuntimeException("Internal error:\n" + ioe.getMessage());
      }
      catch (ClassNotFoundException cnfe)
      {
        _logger.logp(Level.SEVERE, "net.mirovik.xrd.mod.Phase", "duplicatePhases",
          "ClassNotFoundException in phases duplication", cnfe);
        throw new RuntimeException("Internal error:\n" + cnfe.getMessage());
      }
    }

    return aPhasesDuplicate;
  }

  /**
   * Returns the distribution truncation limit.
   * @param dTmean Tmean value.
   * @param dLimitFactor Limit factor.
   * @return Estimated truncation limit of the distribution.
   */
  protected static int calcDistLimit(double dTmean, double dLimitFactor)
  {
    // Rounds up so the cut is never below Tmean * factor; e.g. 4.2 * 2.5 = 10.5 becomes 11.
    return (int)Math.ceil(dTmean * dLimitFactor);
  }

  /**
   * Apply an absolute scale. Spacing and Tmean are needed.
   * The scale factor is defined as Dspacing/Tmean/V^2/density.
   * For phases with several layers, spacings, volumes and densities are weighted by the
   * layer probabilities.
   * @param probab Probabilities of the layers occurrence. Might be null if there is just one layer.
   */
  protected void applyAbsoluteScale(Probability probab)
  {
    // A null probability is allowed only with exactly one layer; several layers need weights, and
    // dW then stays 1.
    assert probab == null && _layer.length == 1 || probab != null && _layer.length > 1;

    double dFactor = 0;

    if (_edge == null)
    {
      double dMeanDSpacing = 0;
      double dMeanDensity = 0;
      double dMeanVolume = 0;
      double dW = 1d;
      for (int i = 0; i < _layer.length; i++)
      {
        if (probab != null)
        {
          dW = probab.getW0(i);
        }
        dMeanDSpacing += _layer[i].getDSpacing() * dW;
        double dVolume = _layer[i].getVolume();
        dMeanVolume += dVolume * dW;
        dMeanDensity += _layer[i].getDensity(dVolume) * dW;
      }
      // Factor = d / (Tmean * V^2 * density); a zero mean, volume or density gives an infinite or
      // NaN factor that is copied into every intensity.
      dFactor = (dMeanDSpacing) / (_distrib.getMean() * dMeanVolume * dMeanVolume * dMeanDensity);
    }
    else
    {
      double dNMean = _distrib.getMean();
      double dMeanDSpacing = 0;
      double dMeanDensity = 0;
      double dMeanVolume = 0;
      double dW = 1d;
      for (int i = 0; i < _layer.length; i++)
      {
        if (probab != null)
        {
          dW = probab.getW0(i);
        }
        // Each stack holds N mean layers plus one edge, so the sums are per stack and divided by
        // N+1 below; with N = 4, layer d = 10 and edge total d = 5 give (40 + 5) / 5 = 9 per
        // layer.
        dMeanDSpacing += dW * (dNMean * _layer[i].getDSpacing() + _edge[i].getTotalDSpacing());

        double dLayerVolume = _layer[i].getVolume();
        double dEdgeVolume = _edge[i].getVolume();
        dMeanVolume += dW * (dNMean * dLayerVolume + dEdgeVolume);

        dMeanDensity += dW * (dNMean * _layer[i].getDensity(dLayerVolume) + _edge[i].getDensity(dEdgeVolume));
      }
      dMeanDSpacing /= (dNMean + 1);
      dMeanVolume /= (dNMean + 1);
      dMeanDensity /= (dNMean + 1);

      dFactor = dMeanDSpacing / (_distrib.getMean() * dMeanVolume * dMeanVolume * dMeanDensity);
    }

    double[] adIntens = _pattern.getIntensities();
    for (int i = 0; i < adIntens.length; i++)
    {
      adIntens[i] *= dFactor;
    }
  }

  /**
   * Read the object from the disc. The transient _pattern must be created now.
   * @param in Input stream to try read object from.
   */
  private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();

    // _pattern is transient and comes back null, so it must be rebuilt before calcIntensities()
    // writes into its intensity array.
    _pattern = new UserDiffractogram(_patternParams.getMin2theta(), _patternParams.getMax2theta(),
      _patternParams.getStepSize());

    // recompute intensities only for the plain Phase class, not for subclasses
    if (this.getClass().getName().equals("net.mirovik.xrd.mod.Phase"))
    {
      calcIntensities();
    }
  }

  @Override
  public String toString()
  {
    return _sDescription;
  }
}
