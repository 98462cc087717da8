package net.mirovik.xrd.mod.layer;

import java.util.Iterator;
import java.util.List;

import net.mirovik.xrd.mod.PatternParams;
import net.mirovik.xrd.mod.layer.edge.AbstractEdge;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * This class encapsulates layer and edge pair.
 * It allows to use several edges for different layers
 * in mixed-layered crystal.
 *
 */
public class LayerAndEdge
{
    /**
     * No setters exist, so a pair never changes after construction; the constructor checks neither
     * argument.
     */
    private AbstractLayer _layer = null;
    private AbstractEdge  _edge = null;

    /**
     * Constructs permanent <code>LayerAndEdge</code> object
     * encapsulating layer and edge pair.
     *
     * @param layer         layer object reference
     * @param edge          edge (can be null) object reference
     */
    public LayerAndEdge(AbstractLayer layer, AbstractEdge edge)
    {
        _layer = layer;
        _edge = edge;
    }

    /**
     * Returns encapsulated layer.
     *
     * @return encapsulated layer.
     */
    public AbstractLayer getLayer()
    {
        return _layer;
    }

    /**
     * Returns encapsulated edge (can be <code>null</code>).
     *
     * @return encapsulated edge.
     */
    public AbstractEdge getEdge()
    {
        return _edge;
    }

    /**
     * Creates xml tree representation for array of
     * encapsulated pairs and returns their roots.
     * Optimally, <code>aLayers</code> and <code>aEdges</code>
     * should have same length.
     * Edges (but not layers) can be null.
     *
     * @param aLayers   array of layers to serialize
     * @param aEdges    array of edges to serialize
     *
     * @return array of root nodes
     */
    public static Element[] serializeXML(AbstractLayer[] aLayers,
                                         AbstractEdge[] aEdges)
    {
        // Checked only when assertions are enabled; otherwise an empty array simply yields an
        // empty result.
        assert(aLayers.length > 0);

        Element[] aRes = new Element[aLayers.length];
        for (int i = 0; i < aLayers.length; i++) {
            Element elemLayerAndEdge = new Element("layer_and_edge");
            // The type letter encodes the array index: index 0 becomes "a" and index 2 becomes
            // "c". deserializeXML maps the letter back to the same index, so element order in the
            // document does not matter.
            char[] acType = {(char)('a' + i)};
            elemLayerAndEdge.setAttribute("type",
                                          new String(acType));
            elemLayerAndEdge.addContent(
                (aLayers[i].serializeXML()));
            // Edges are written only when both arrays have the same length. A length mismatch
            // drops every edge, not just the extra ones, while a null entry skips only that pair's
            // edge.
            if (aEdges != null && aEdges.length == aLayers.length &&
                aEdges[i] != null) {
                elemLayerAndEdge.addContent(aEdges[i].serializeXML());
            }
            aRes[i] = elemLayerAndEdge;
        }
        return aRes;
    }

    /**
     * Restores layer and edge pairs from xml representation.
     * The length of array equals to number of layers in
     * crystallite. Aggregate may contain null edge values.
     * Throws <code>IllegalArgumentException</code> in case of error
     * during xml parsing.<br><br>
     *
     * Structure should be like this:
     * <pre>
     * &lt;layer_and_edge type='a'&gt;
     *     &lt;layer name='...'&gt;
     *     ...
     *     &lt;/layer&gt;
     *     &lt;!-- occasionally --&gt;
     *     &lt;edge&gt;
     *     ...
     *     &lt;/edge&gt;
     * &lt;/layer_and_edge&gt;
     * &lt;layer_and_edge type='b'&gt;
     * ...
     * &lt;/layer_and_edge&gt;
     * ...
     * </pre>
     *
     * @param elemLayersAndEdges    xml element
     * @param patternParams         pattern parameters
     *
     * @return array of layers and edges
     * @exception IllegalArgumentException
     */
    public static LayerAndEdge[] deserializeXML(Element elemLayersAndEdges,
                                                PatternParams patternParams)
        throws IllegalArgumentException
    {
        // Only direct children named layer_and_edge count, and their number fixes the result
        // length.
        List lLayers = elemLayersAndEdges.getChildren("layer_and_edge");
        if (lLayers.size() == 0) {
            throw new IllegalArgumentException("Missing layers");
        }
        LayerAndEdge[] aLayersAndEdges = new LayerAndEdge[lLayers.size()];
        Iterator iter = lLayers.iterator();
        while (iter.hasNext()) {
            Element elemLayerAndEdge = (Element)iter.next();
            String sType = "a";
            int iType = 0;
            // With a single pair the type attribute is never read, the pair always goes to index
            // 0, and error messages name it "a".
            if (lLayers.size() > 1) {
                Attribute aType = elemLayerAndEdge.getAttribute("type");
                if (aType == null) {
                    throw new IllegalArgumentException(
                        "Missing type of layer_and_edge");
                }
                // Trimming and lower-casing means " B " is accepted as "b", index 1.
                sType = aType.getValue().trim().toLowerCase();
                if (sType.length() != 1) {
                    throw new IllegalArgumentException(
                        "Illegal layer_and_edge type: " + sType);
                }
                iType = sType.charAt(0) - 'a';
                // Types must lie within the first N letters for N pairs; with three pairs only a,
                // b and c are valid.
                if (iType < 0 || iType >= lLayers.size()) {
                    throw new IllegalArgumentException(
                        "Illegal layer_and_edge type: " + sType);
                }
                // Rejecting repeats, together with the range check, means N distinct types in
                // 0..N-1 fill every slot, which the assertion after the loop relies on.
                if (aLayersAndEdges[iType] != null) {
                    throw new IllegalArgumentException(
                        "More than one layer_and_edge type: " + sType);
                }
            }
            AbstractLayer layer = null;
            try {
                // Failures from either part are rethrown as IllegalArgumentException with the type
                // prefixed. The original exception is not attached as a cause, so only its message
                // survives.
                layer =
                    AbstractLayer.deserializeXML(elemLayerAndEdge, patternParams);
            } catch (IllegalArgumentException iae) {
                throw new IllegalArgumentException("In layer_and_edge type '" +
                    sType + "', following error occured:\n" + iae.getMessage());
            } catch (DataConversionException dce) {
                throw new IllegalArgumentException("In layer_and_edge type '" +
                    sType + "', following error occured:\n" + dce.getMessage());
            }
            AbstractEdge edge = null;
            try {
                edge =
                    AbstractEdge.deserializeXML(elemLayerAndEdge, patternParams);
            } catch (IllegalArgumentException iae) {
                throw new IllegalArgumentException("In layer_and_edge type '" +
                    sType + "', following error occured:\n" + iae.getMessage());
            } catch (DataConversionException dce) {
                throw new IllegalArgumentException("In layer_and_edge type '" +
                    sType + "', following error occured:\n" + dce.getMessage());
            }

            aLayersAndEdges[iType] =
                new LayerAndEdge(layer, edge);
        }
        assert(full(aLayersAndEdges));
        return aLayersAndEdges;
    }

    /**
     * Used only by the assertion; it scans every slot rather than stopping at the first null.
     */
    private static boolean full(LayerAndEdge[] aLayersAndEdges)
    {
        boolean bFull = true;
        for (int i = 0; i < aLayersAndEdges.length; i++) {
            bFull &= (aLayersAndEdges[i] != null);
        }
        return bFull;
    }
}
