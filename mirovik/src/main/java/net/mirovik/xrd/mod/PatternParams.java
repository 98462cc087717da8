/*
 * Holds the 2theta range, step size, wavelength and diffractometer for a pattern, and derives from
 * them the Z values, the atomic scattering factors and an Lp cache. The full constructor and
 * readObject both load the Lp cache from LpCache.ser in the working directory. They keep it only
 * if its Soller sizes, orientation range, pattern count and 2theta grid equal the current ones,
 * and otherwise build a new cache and write it back. The XML form stores only the four numbers,
 * while the diffractometer is written by serializeDiffractometer and read back from the same owner
 * element.
 */
package net.mirovik.xrd.mod;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import net.mirovik.xrd.AtomicScatteringFactor;
import net.mirovik.xrd.Diffractometer;
import net.mirovik.xrd.Lp;
import net.mirovik.xrd.LpCache;
import net.mirovik.xrd.UserDiffractogram;
import net.mirovik.xrd.Z;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

public class PatternParams implements Serializable
{
  private static final long serialVersionUID = -8534500008600778553L;

  /**
   * Used whenever no wavelength is given, including XML without a lambda attribute.
   */
  private static final double DEFAULT_LAMBDA = 1.54178;

  private double _dMin2theta = 0.0;

  private double _dMax2theta = 0.0;

  private double _dStepSize = 0.0;

  private double _dLambda = DEFAULT_LAMBDA;

  private Diffractometer _diffractometer = null;

  /**
   * Transient like the next two fields, so readObject rebuilds all three from the restored
   * numbers.
   */
  private transient Z _z = null;

  private transient AtomicScatteringFactor[] _aFactors = null;

  private transient LpCache _lpCache = null;

  /**
   * Static and shared by every instance; it is only handed to a newly built LpCache, so it must be
   * set before construction to take effect.
   */
  private static transient Component _guiComponent = null;

  /**
   * These three limits are also checked against a loaded cache, so changing any of them forces a
   * rebuild on the next load.
   */
  public static final double LP_ORIENTATION_LOW = 2.0;

  public static final double LP_ORIENTATION_HIGH = 80.0;

  private static final int LP_ORIENTATION_STEPS = 40;

  public PatternParams(double dMin2theta, double dMax2theta, double dStepSize, Diffractometer diffractometer)
  {
    this(dMin2theta, dMax2theta, dStepSize, DEFAULT_LAMBDA, diffractometer);
  }

  public PatternParams(double dMin2theta, double dMax2theta, double dStepSize, double dLambda, Diffractometer diffractometer)
  {
    _dMin2theta = dMin2theta;
    _dMax2theta = dMax2theta;
    _dStepSize = dStepSize;
    _dLambda = dLambda;
    _diffractometer = diffractometer;
    _z = new Z(dMin2theta, dMax2theta, dStepSize, dLambda);
    _aFactors = AtomicScatteringFactor.getAllFactors(dMin2theta, dMax2theta, dStepSize, dLambda);

    // A relative path, so every instance in the same working directory shares one cache file.
    File lpCacheFile = new File("LpCache.ser");
    boolean bLpCacheOK = false;
    if(lpCacheFile.exists())
    {
      try
      {
        // A failed read leaves _lpCache null, which makes the check below false and leads to a
        // rebuild.
        _lpCache = LpCache.deserializeData(lpCacheFile);
      }
      catch(IOException | ClassNotFoundException e)
      {
      }
      // Exact double comparisons, so a step of 0.02 against a cached 0.0200001 already counts as a
      // mismatch.
      bLpCacheOK =
                 _lpCache != null
                 && _lpCache.getS1() == _diffractometer.getSoller1Size()
                 && _lpCache.getS2() == _diffractometer.getSoller2Size()
                 && _lpCache.getLowOrientationLimit() == LP_ORIENTATION_LOW
                 && _lpCache.getHighOrientationLimit() == LP_ORIENTATION_HIGH
                 && _lpCache.getNoOfPatterns() == LP_ORIENTATION_STEPS
                 && _lpCache.getMin2theta() == _dMin2theta
                 && _lpCache.getMax2theta() == _dMax2theta
                 && _lpCache.getStepSize() == _dStepSize;
    }
    if(!bLpCacheOK)
    {
      _lpCache =
               new LpCache(
                           _diffractometer.getSoller1Size(),
                           _diffractometer.getSoller2Size(),
                           LP_ORIENTATION_LOW,
                           LP_ORIENTATION_HIGH,
                           LP_ORIENTATION_STEPS,
                           _dMin2theta,
                           _dMax2theta,
                           _dStepSize,
                           _guiComponent);
      // Write errors are ignored; the in-memory cache is still used, but the next load rebuilds it
      // again.
      try
      {
        _lpCache.serializeData(lpCacheFile);
      }
      catch(IOException e)
      {
      }
      // Printed even when the write above failed.
      System.out.println("New Lp cache dumped");
    }
  }

  public void recalculate()
  {
    // A temporary instance reruns the whole file check, which may rewrite the cache file, and only
    // its derived fields are copied. The cache check reads the Soller sizes from the shared
    // diffractometer, so changed sizes give a new cache here.
    PatternParams pp = new PatternParams(_dMin2theta, _dMax2theta, _dStepSize, _dLambda, _diffractometer);
    _z = pp._z;
    _aFactors = pp._aFactors;
    _lpCache = pp._lpCache;
  }

  public Lp getLp(double dSigmaStar)
  {
    return _lpCache.getByOrientation(dSigmaStar);
  }

  public void correctForLostIntensity(UserDiffractogram ud)
  {
    _diffractometer.correctForLostIntensity(ud);
  }

  public void reduceIntensity(UserDiffractogram ud)
  {
    _diffractometer.reduceIntensity(ud);
  }

  public Z getZ()
  {
    return _z;
  }

  /**
   * Refreshes only the factors, leaving Z and the Lp cache as they were.
   */
  public void recalculateAtomicScatteringFactors()
  {
    _aFactors = AtomicScatteringFactor.getAllFactors(_dMin2theta, _dMax2theta, _dStepSize, _dLambda);
  }

  public AtomicScatteringFactor[] getAtomicScatteringFactors()
  {
    return _aFactors;
  }

  public double getMin2theta()
  {
    return _dMin2theta;
  }

  public double getMax2theta()
  {
    return _dMax2theta;
  }

  public double getStepSize()
  {
    return _dStepSize;
  }

  public double getLambda()
  {
    return _dLambda;
  }

  public Diffractometer getDiffractometer()
  {
    return _diffractometer;
  }

  /**
   * Returns an empty buffer when all four numbers are exactly equal; each mismatch adds one
   * newline-terminated line, and the diffractometer is not compared.
   */
  public StringBuffer match(PatternParams pp)
  {
    StringBuffer sbResult = new StringBuffer(200);

    if(_dMin2theta != pp._dMin2theta)
    {
      sbResult.append("min 2theta does not match").append('\n');
    }
    if(_dMax2theta != pp._dMax2theta)
    {
      sbResult.append("max 2theta does not match").append('\n');
    }
    if(_dStepSize != pp._dStepSize)
    {
      sbResult.append("step size does not match").append('\n');
    }
    if(_dLambda != pp._dLambda)
    {
      sbResult.append("lambda does not match").append('\n');
    }

    return sbResult;
  }

  public Element serializeXML()
  {
    Element params = new Element("basic_params");
    params.setAttribute("min2theta", String.valueOf(_dMin2theta));
    params.setAttribute("max2theta", String.valueOf(_dMax2theta));
    params.setAttribute("step_size", String.valueOf(_dStepSize));
    params.setAttribute("lambda", String.valueOf(_dLambda));
    return params;
  }

  /**
   * Throws IllegalArgumentException when basic_params is absent; lambda is optional and falls back
   * to the default through the shorter constructor.
   */
  public static PatternParams deserializeXML(Element owner) throws DataConversionException, IllegalArgumentException
  {
    final Diffractometer diffr = Diffractometer.deserializeXML(owner);

    final Element params = owner.getChild("basic_params");
    if(params == null)
    {
      throw new IllegalArgumentException("Missing basic pattern params");
    }
    double min2theta = params.getAttribute("min2theta").getDoubleValue();
    double max2theta = params.getAttribute("max2theta").getDoubleValue();
    double stepSize = params.getAttribute("step_size").getDoubleValue();
    Attribute lambda = params.getAttribute("lambda");
    PatternParams result = null;
    if(lambda == null)
    {
      result = new PatternParams(min2theta, max2theta, stepSize, diffr);
    }
    else
    {
      result = new PatternParams(min2theta, max2theta, stepSize, lambda.getDoubleValue(), diffr);
    }
    return result;
  }

  public Element serializeDiffractometer()
  {
    return _diffractometer.serializeXML();
  }

  public static void setGuiComponent(Component guiComponent)
  {
    _guiComponent = guiComponent;
  }

  /**
   * Needed because the cache, Z and factors are transient and would otherwise be null after
   * deserialization.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // Must come first, since the cache check below reads _diffractometer and the 2theta grid
    // restored here.
    in.defaultReadObject();

    File lpCacheFile = new File("LpCache.ser");
    boolean bLpCacheOK = false;
    if(lpCacheFile.exists())
    {
      try
      {
        _lpCache = LpCache.deserializeData(lpCacheFile);
      }
      catch(IOException | ClassNotFoundException e)
      {
      }
      bLpCacheOK =
                 _lpCache != null
                 && _lpCache.getS1() == _diffractometer.getSoller1Size()
                 && _lpCache.getS2() == _diffractometer.getSoller2Size()
                 && _lpCache.getLowOrientationLimit() == LP_ORIENTATION_LOW
                 && _lpCache.getHighOrientationLimit() == LP_ORIENTATION_HIGH
                 && _lpCache.getNoOfPatterns() == LP_ORIENTATION_STEPS
                 && _lpCache.getMin2theta() == _dMin2theta
                 && _lpCache.getMax2theta() == _dMax2theta
                 && _lpCache.getStepSize() == _dStepSize;
    }
    if(!bLpCacheOK)
    {
      _lpCache =
               new LpCache(
                           _diffractometer.getSoller1Size(),
                           _diffractometer.getSoller2Size(),
                           LP_ORIENTATION_LOW,
                           LP_ORIENTATION_HIGH,
                           LP_ORIENTATION_STEPS,
                           _dMin2theta,
                           _dMax2theta,
                           _dStepSize,
                           _guiComponent);
      try
      {
        _lpCache.serializeData(lpCacheFile);
      }
      catch(IOException e)
      {
      }
      System.out.println("New Lp cache dumped");
    }

    // Built after the cache, from the restored wavelength as well as the grid.
    _z = new Z(_dMin2theta, _dMax2theta, _dStepSize, _dLambda);
    _aFactors = AtomicScatteringFactor.getAllFactors(_dMin2theta, _dMax2theta, _dStepSize, _dLambda);
  }
}
