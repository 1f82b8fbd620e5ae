/*
 * Keeps four in-memory lists of map elements (markers, distances, directions and circles) and
 * stores them as XML files in the directory held in filePath, one file per name. saveData builds a
 * DOM tree through createXMLData and writes it with indentation, while loadData parses a file
 * back, first replacing all four lists and then refilling them. The two sides mirror each other: a
 * category with an empty or null list is left out when saving, and a category missing from a file
 * leaves its list null after loading. The lists and the NEWDATA flag are protected, so subclasses
 * and classes in this package can read and replace them directly. loadData sets NEWDATA to its own
 * result, and setNEWDATA lets a caller reset it.
 */
package de.valvilor.gdf;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Data-Manager to save map-elements in a XML-file.
 */
public class DataManager
{
    /**
     * Markers in save order. When a document is built, the position in this list decides the ID
     * that is written, not the marker's own ID. loadData can leave this list null, so code that
     * reads it or adds to it has to allow for null.
     */
    protected ArrayList<DataMarker> arlMarker;
    /**
     * Distance elements. Like the other lists, this becomes null after a load whose file has no
     * DataDistance element, or after the __CLEARMAP__ load.
     */
    protected ArrayList<DataDistance> arlDistance;
    /**
     * Direction elements, written and read in the same way as the distance list but with a float
     * direction value instead of a text distance.
     */
    protected ArrayList<DataDirection> arlDirection;
    /**
     * Circle elements, each with one centre point and a float radius.
     */
    protected ArrayList<DataCircle> arlCircle;
    /**
     * Base directory for every file operation. Each file path is this value, a slash, the name and
     * ".xml".
     */
    protected String filePath;
    private static final int MEMSPACE = 10;
    /**
     * Written only by loadData and setNEWDATA, and false until then by Java's default. loadData
     * sets it to true when every point in the file could be read, and to false otherwise.
     */
    protected boolean NEWDATA;

    /**
     * Constructor.
     * @param filepath Base-Path for saving XML-files.
     */
    DataManager(final String filepath)
    {
        // All four lists start empty and non-null, so a save before any load writes only the
        // Version and Date elements.
        arlMarker       = new ArrayList<DataMarker>();
        arlDistance     = new ArrayList<DataDistance>();
        arlDirection    = new ArrayList<DataDirection>();
        arlCircle       = new ArrayList<DataCircle>();
        // The directory is not checked or created here. If it does not exist, saveData cannot
        // create the file and returns false.
        filePath = filepath;
    }//DataManager

    /**
     * Clear all data-arrays.
     * @return OK= true
     */
    private boolean clearData()
    {
        // New lists are assigned instead of clearing the old ones. A list reference that a caller
        // took earlier therefore keeps its old contents, and lists that an earlier load set to
        // null become usable again.
        arlMarker       = new ArrayList<DataMarker>();
        arlDistance     = new ArrayList<DataDistance>();
        arlDirection    = new ArrayList<DataDirection>();
        arlCircle       = new ArrayList<DataCircle>();
        // Always true; loadData ignores the result.
        return true;
    }//clearData

    /**
     * Create a XML-file-document for saving data.
     * @return The XML document with all map-elements, or null when one could not be written.
     */
    private Document createXMLData()
    {
        // The HH pattern gives a 24-hour clock, so 03:15 in the morning formats as 03-15-00 and
        // 15:15 in the afternoon as 15-15-00.
        SimpleDateFormat    dateFormatter   = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.GERMANY);
        Document doc = null;
        try
        {
            // When the builder cannot be created or a later step fails, null is returned.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // Create root element
            Element elRoot = doc.createElement("GPSPeiler-DATA");
            // Version Node
            Element elVersion = doc.createElement("Version");
            // The version text is fixed. loadData never looks up the Version or Date elements, so
            // they carry information only for readers of the file.
            elVersion.appendChild(doc.createTextNode("1.0"));
            elRoot.appendChild(elVersion);
            // Date Node
            Element elDate = doc.createElement("Date");
            // Stamps the moment the document is built, in the same pattern the no-argument
            // saveData uses for file names.
            elDate.appendChild(doc.createTextNode(dateFormatter.format(new Date())));
            elRoot.appendChild(elDate);
            // DataMarker
            if(arlMarker != null && !arlMarker.isEmpty())
            {
                // The category wrapper exists only when the list has entries. A file saved with an
                // empty list has no DataMarker element, and loading it sets arlMarker to null
                // rather than to an empty list.
                Element elMarker = doc.createElement("DataMarker");
                // A 1-based counter that is reset for each category. Three markers are written
                // with IDs 1, 2 and 3 whatever their getId values are, so saving renumbers each
                // category from 1.
                int count = 1;
                for(DataMarker marker :arlMarker)
                {
                    Element el   = doc.createElement("Data");
                    // Id
                    Element elId = doc.createElement("ID");
                    elId.appendChild(doc.createTextNode(String.valueOf(count++)));
                    el.appendChild(elId);
                    // Title
                    Element elTitle = doc.createElement("Title");
                    elTitle.appendChild(doc.createTextNode(marker.getTitle()));
                    el.appendChild(elTitle);
                    // Point
                    Element elPoint = doc.createElement("Point");
                    // Latitude
                    Element elLaP = doc.createElement("Latitude");
                    // String.valueOf on a double gives the shortest text that parses back to the
                    // same value, for example 52.5 becomes "52.5". Double.parseDouble in
                    // getPointValue therefore restores the exact coordinate.
                    elLaP.appendChild(doc.createTextNode(String.valueOf(marker.getPoint().latitude)));
                    elPoint.appendChild(elLaP);
                    // Longitude
                    Element elLoP = doc.createElement("Longitude");
                    elLoP.appendChild(doc.createTextNode(String.valueOf(marker.getPoint().longitude)));
                    elPoint.appendChild(elLoP);
                    el.appendChild(elPoint);
                    // Icon
                    Element elIcon = doc.createElement("Icon");
                    // The float icon value is written as text, for example 210.0 becomes "210.0",
                    // and loadData reads it back with Float.parseFloat.
                    elIcon.appendChild(doc.createTextNode(String.valueOf(marker.getIcon())));
                    el.appendChild(elIcon);
                    // Info
                    Element elInfoText = doc.createElement("Info");
                    elInfoText.appendChild(doc.createTextNode(marker.getInfo()));
                    el.appendChild(elInfoText);
                    elMarker.appendChild(el);
                }
                // The wrapper goes into the root only after all its Data children are built.
                // Because root is attached to the document last, a failure part way through never
                // leaves a half-built tree in a returned document.
                elRoot.appendChild(elMarker);
            }
            // DataDistance
            if(arlDistance != null && !arlDistance.isEmpty())
            {
                // Same layout as markers, except that each entry has a Name, a StartPoint and an
                // EndPoint, each point holding its own Latitude and Longitude.
                Element elDistance = doc.createElement("DataDistance");
                int count = 1;
                for(DataDistance distance :arlDistance)
                {
                    Element el   = doc.createElement("Data");
                    // Id
                    Element elId = doc.createElement("ID");
                    elId.appendChild(doc.createTextNode(String.valueOf(count++)));
                    el.appendChild(elId);
                    // Name
                    Element elName = doc.createElement("Name");
                    elName.appendChild(doc.createTextNode(distance.getName()));
                    el.appendChild(elName);
                    // StartPoint
                    Element elStartPoint = doc.createElement("StartPoint");
                    // Latitude
                    Element elLaSP = doc.createElement("Latitude");
                    elLaSP.appendChild(doc.createTextNode(String.valueOf(distance.getStartPoint().latitude)));
                    elStartPoint.appendChild(elLaSP);
                    // Longitude
                    Element elLoSP = doc.createElement("Longitude");
                    elLoSP.appendChild(doc.createTextNode(String.valueOf(distance.getStartPoint().longitude)));
                    elStartPoint.appendChild(elLoSP);
                    el.appendChild(elStartPoint);
                    // EndPoint
                    Element elEndPoint = doc.createElement("EndPoint");
                    // Latitude
                    Element elLaEP = doc.createElement("Latitude");
                    elLaEP.appendChild(doc.createTextNode(String.valueOf(distance.getEndPoint().latitude)));
                    elEndPoint.appendChild(elLaEP);
                    // Longitude
                    Element elLoEP = doc.createElement("Longitude");
                    elLoEP.appendChild(doc.createTextNode(String.valueOf(distance.getEndPoint().longitude)));
                    elEndPoint.appendChild(elLoEP);
                    el.appendChild(elEndPoint);
                    // Distance
                    Element elDi = doc.createElement("Distance");
                    // The distance is written with String.valueOf. loadData hands this text back
                    // to setDistance as a String without parsing it, unlike the direction and
                    // radius values.
                    elDi.appendChild(doc.createTextNode(String.valueOf(distance.getDistance())));
                    el.appendChild(elDi);
                    elDistance.appendChild(el);
                }
                elRoot.appendChild(elDistance);
            }
            // DataDirection
            if(arlDirection != null && !arlDirection.isEmpty())
            {
                // Same layout as the distance block, with a Direction value in place of Distance.
                Element elDirection = doc.createElement("DataDirection");
                int count = 1;
                for(DataDirection direction :arlDirection)
                {
                    Element el = doc.createElement("Data");
                    // Id
                    Element elId = doc.createElement("ID");
                    elId.appendChild(doc.createTextNode(String.valueOf(count++)));
                    el.appendChild(elId);
                    // Name
                    Element elName = doc.createElement("Name");
                    elName.appendChild(doc.createTextNode(direction.getName()));
                    el.appendChild(elName);
                    // StartPoint
                    Element elStartPoint = doc.createElement("StartPoint");
                    // Latitude
                    Element elLaSP = doc.createElement("Latitude");
                    elLaSP.appendChild(doc.createTextNode(String.valueOf(direction.getStartPoint().latitude)));
                    elStartPoint.appendChild(elLaSP);
                    // Longitude
                    Element elLoSP = doc.createElement("Longitude");
                    elLoSP.appendChild(doc.createTextNode(String.valueOf(direction.getStartPoint().longitude)));
                    elStartPoint.appendChild(elLoSP);
                    el.appendChild(elStartPoint);
                    // EndPoint
                    Element elEndPoint = doc.createElement("EndPoint");
                    // Latitude
                    Element elLaEP = doc.createElement("Latitude");
                    elLaEP.appendChild(doc.createTextNode(String.valueOf(direction.getEndPoint().latitude)));
                    elEndPoint.appendChild(elLaEP);
                    // Longitude
                    Element elLoEP = doc.createElement("Longitude");
                    elLoEP.appendChild(doc.createTextNode(String.valueOf(direction.getEndPoint().longitude)));
                    elEndPoint.appendChild(elLoEP);
                    el.appendChild(elEndPoint);
                    // Direction
                    Element elDi = doc.createElement("Direction");
                    // Read back with Float.parseFloat. Text that is not a number ends the whole
                    // load in loadData's catch.
                    elDi.appendChild(doc.createTextNode(String.valueOf(direction.getDirection())));
                    el.appendChild(elDi);
                    elDirection.appendChild(el);
                }
                elRoot.appendChild(elDirection);
            }
            //DataCircle
            if(arlCircle != null && !arlCircle.isEmpty())
            {
                // Circles carry a single Point and a Radius instead of a start and an end point.
                Element elCircle = doc.createElement("DataCircle");
                int count = 1;
                for(DataCircle circle :arlCircle)
                {
                    Element el   = doc.createElement("Data");
                    // ID
                    Element elId = doc.createElement("ID");
                    elId.appendChild(doc.createTextNode(String.valueOf(count++)));
                    el.appendChild(elId);
                    // Name
                    Element elName = doc.createElement("Name");
                    elName.appendChild(doc.createTextNode(circle.getName()));
                    el.appendChild(elName);
                    // Point
                    Element elPoint = doc.createElement("Point");
                    // Latitude
                    Element elLaP = doc.createElement("Latitude");
                    elLaP.appendChild(doc.createTextNode(String.valueOf(circle.getPoint().latitude)));
                    elPoint.appendChild(elLaP);
                    // Longitude
                    Element elLoP = doc.createElement("Longitude");
                    elLoP.appendChild(doc.createTextNode(String.valueOf(circle.getPoint().longitude)));
                    elPoint.appendChild(elLoP);
                    el.appendChild(elPoint);
                    // Radius
                    Element elRa = doc.createElement("Radius");
                    // Written as float text, for example 150.0 becomes "150.0", and read back with
                    // Float.parseFloat.
                    elRa.appendChild(doc.createTextNode(String.valueOf(circle.getRadius())));
                    el.appendChild(elRa);
                    elCircle.appendChild(el);
                }
                elRoot.appendChild(elCircle);
            }
            // The root is attached last. A Document can hold only one document element, so this
            // single append is what makes the tree complete.
            doc.appendChild(elRoot);
        }
        catch (Exception ex)
        {
            // Any failure while building, including a null title, name or point, is logged and
            // the caller gets no document.
            Log.d("saveXML" , "Error by saving XML-Data");
            doc = null;
        }
        return doc;
    }//createXMLData

    /**
     * Save all data to an XML-file "name".xml.
     * @param name Filename of the XML-file without .xml.
     * @return OK= true
     */
    public boolean saveData(final String name)
    {
        // All exceptions are caught and false is returned, as when no document could be made.
        try
        {
            // The document is built before the file is opened. A failed build therefore returns
            // false without touching an existing file of the same name.
            Document doc = createXMLData();
            if (doc == null) { return false; }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Indented output puts whitespace text nodes between elements. loadData skips these by
            // checking element names and child nodes.
            transformer.setOutputProperty(OutputKeys.INDENT,"yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            // Sets an indent width of three spaces through the Apache XSLT extension key, because
            // the standard OutputKeys have no indent width.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
            DOMSource source = new DOMSource( doc );
            // Write the DOM document to the file
            Log.d("Dateipfad" , filePath+"/"+name+".xml");
            // The name is used as given. An existing file with this name is truncated and
            // overwritten when the FileOutputStream opens it.
            final File file = new File(filePath+"/"+name+".xml");
            Log.d("FilePath" , file.getAbsolutePath());
            // createNewFile needs the parent directory to exist. If it does not, the IOException
            // is caught below and false is returned.
            if(!file.exists()){file.createNewFile();}
            // The stream is closed whether or not transform succeeds.
            final OutputStream out = new FileOutputStream(file);
            try { transformer.transform( source, new StreamResult( out ) ); } finally { out.close(); }
        }
        catch (Exception ex)
        {
            Log.d("saveData", ex.toString());
            return false;
        }
        // Reached only after transform and close have both finished without an exception.
        return true;
    }//saveData

    /**
     * Save all data to an XML-file and set his name to the actual date and time.
     * @return OK= true
     */
    public boolean saveData()
    {
        // The file name uses the same 24-hour pattern as the Date element.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.GERMANY);
        // With the HH-mm-ss part, a save at 15:15:00 gives a name ending in _15-15-00. Two calls
        // in the same second produce the same name, and the second save replaces the first file.
        return saveData(dateFormatter.format(new Date()));
    }//saveData

    /**
     * Load data from an XML-file with the given name.
     * @param name String of the filename without .xml.
     * @return OK= true.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public boolean loadData(final String name) throws ParserConfigurationException, SAXException,IOException
    {
        // Clearing first means entries from an earlier load never mix with this one, and any list
        // that an earlier load set to null is a fresh empty list again.
        clearData();
        // A reserved name. No file is read: all four lists become null and true is returned before
        // NEWDATA is set, so NEWDATA keeps its previous value.
        if("__CLEARMAP__".equals(name))
        {
            arlMarker        = null;
            arlDistance      = null;
            arlDirection     = null;
            arlCircle        = null;
            return true;
        }
        // Only a point without both coordinates sets this to false. Other failures, such as a
        // missing file, a parse error or a non-numeric ID, are caught below without changing it.
        // For example, a file that cannot be opened gives true, with all four lists empty.
        boolean process   = true;
        try
        {
            // Builds the same path that saveData writes to, so a name from loadFileList opens the
            // matching file.
            final FileInputStream        fileInputStream = new FileInputStream(filePath+"/"+name+".xml");
            final DocumentBuilderFactory dbFactory       = DocumentBuilderFactory.newInstance();
            final DocumentBuilder        dBuilder        = dbFactory.newDocumentBuilder();
            final Document               doc             = dBuilder.parse(fileInputStream);
            fileInputStream.close();
            // Normalising merges adjacent text nodes. This lets getValue and getPointValue read a
            // field's whole text from its first child.
            doc.getDocumentElement().normalize();
            // Declared once outside the loops but given a new instance for each Data element, so
            // entries never share an object.
            DataMarker marker       = null;
            DataDistance distance   = null;
            DataDirection direction = null;
            DataCircle circle       = null;
            Node node;

            // Marker => DataMarker
            NodeList nList = doc.getElementsByTagName("DataMarker");
            // getElementsByTagName searches the whole document, and only the first match in
            // document order is read. Any later DataMarker elements are ignored.
            node = nList.item(0);
            if(node != null)
            {
                NodeList nChild = node.getChildNodes();
                for (int i = 0; i < nChild.getLength(); i++)
                {
                    node = nChild.item(i);
                    // The child list also holds whitespace text nodes from indentation. Only Data
                    // elements, matched without regard to case, become markers.
                    if ("DATA".equalsIgnoreCase(node.getNodeName()))
                    {
                        marker = new DataMarker();
                        NodeList nlStrings = node.getChildNodes();
                        for (int j = 0; j < nlStrings.getLength(); j++)
                        {
                            // Skips whitespace text nodes and empty elements such as <Title/>. For
                            // an empty field the setter is never called and the marker keeps its
                            // default.
                            if(nlStrings.item(j).hasChildNodes())
                            {
                                node = nlStrings.item(j);
                                // Upper-casing with Locale.ROOT keeps the match independent of the
                                // device language. Unknown element names match no case and are
                                // ignored.
                                switch (node.getNodeName().toUpperCase(Locale.ROOT)) {
                                    case "ID":
                                        // A non-numeric ID throws NumberFormatException. The load
                                        // stops in the catch below, and the lists keep only the
                                        // entries added so far.
                                        marker.setId(Integer.parseInt(getValue(node)));
                                        break;
                                    case "TITLE":
                                        marker.setTitle(getValue(node));
                                        break;
                                    case "POINT":
                                        // getPointValue returns null when Latitude or Longitude is
                                        // missing. The marker is still added without a point, the
                                        // load goes on, and the result becomes false.
                                        LatLng point = getPointValue(node);
                                        if (point != null) {
                                            marker.setPoint(point);
                                        } else {
                                            process = false;
                                        }
                                        break;
                                    case "INFO":
                                        marker.setInfo(getValue(node));
                                        break;
                                    case "ICON":
                                        marker.setIcon(Float.parseFloat(getValue(node)));
                                        break;
                                }
                                Log.d("Load", "DataMarker");
                            }
                        }
                        // Added even when some fields were missing or empty, so the entry's
                        // getters may return their defaults.
                        arlMarker.add(marker);
                    }
                }
            }
            else
            {
                // Null, not an empty list, signals that the file had no markers. createXMLData
                // skips null lists.
                arlMarker = null;
            }
            // Distance => DataDistance
            nList  = doc.getElementsByTagName("DataDistance");
            // Same pattern as the markers: only the first DataDistance element is read, and only
            // its Data children become entries.
            node = nList.item(0);
            if(node != null)
            {
                NodeList nChild = node.getChildNodes();
                for (int i = 0; i < nChild.getLength(); i++)
                {
                    node  = nChild.item(i);
                    if ("DATA".equalsIgnoreCase(node.getNodeName()))
                    {
                        distance = new DataDistance();
                        NodeList nlStrings = node.getChildNodes();
                        for (int j = 0; j < nlStrings.getLength(); j++)
                        {
                            if(nlStrings.item(j).hasChildNodes())
                            {
                                node = nlStrings.item(j);
                                switch (node.getNodeName().toUpperCase(Locale.ROOT)) {
                                    case "ID":
                                        distance.setId(Integer.parseInt(getValue(node)));
                                        break;
                                    case "NAME":
                                        distance.setName(getValue(node));
                                        break;
                                    case "STARTPOINT":
                                        LatLng sPoint = getPointValue(node);
                                        if (sPoint != null) {
                                            distance.setStartPoint(sPoint);
                                        } else {
                                            process = false;
                                        }
                                        break;
                                    case "ENDPOINT":
                                        LatLng ePoint = getPointValue(node);
                                        if (ePoint != null) {
                                            distance.setEndPoint(ePoint);
                                        } else {
                                            process = false;
                                        }
                                        break;
                                    case "DISTANCE":
                                        // Stored as the raw text, because setDistance takes the
                                        // String as it was written.
                                        distance.setDistance(getValue(node));
                                        break;
                                }
                                Log.d("Load", "DataDistance");
                            }
                        }
                        // Added even if a start or end point was missing, in which case process is
                        // already false.
                        arlDistance.add(distance);
                    }
                }
            }
            else
            {
                arlDistance = null;
            }
            // Direction => DataDirection
            nList  = doc.getElementsByTagName("DataDirection");
            // Same pattern as the distance block, for the first DataDirection element.
            node = nList.item(0);
            if(node != null)
            {
                NodeList nChild = node.getChildNodes();
                for (int i = 0; i < nChild.getLength(); i++)
                {
                    node  = nChild.item(i);
                    if ("DATA".equalsIgnoreCase(node.getNodeName()))
                    {
                        direction = new DataDirection();
                        NodeList nlStrings = node.getChildNodes();
                        for (int j = 0; j < nlStrings.getLength(); j++)
                        {
                            if(nlStrings.item(j).hasChildNodes())
                            {
                                node = nlStrings.item(j);
                                switch (node.getNodeName().toUpperCase(Locale.ROOT)) {
                                    case "ID":
                                        direction.setId(Integer.parseInt(getValue(node)));
                                        break;
                                    case "NAME":
                                        direction.setName(getValue(node));
                                        break;
                                    case "STARTPOINT":
                                        LatLng sPoint = getPointValue(node);
                                        if (sPoint != null) {
                                            direction.setStartPoint(sPoint);
                                        } else {
                                            process = false;
                                        }
                                        break;
                                    case "ENDPOINT":
                                        LatLng ePoint = getPointValue(node);
                                        if (ePoint != null) {
                                            direction.setEndPoint(ePoint);
                                        } else {
                                            process = false;
                                        }
                                        break;
                                    case "DIRECTION":
                                        // Float.parseFloat turns "45.0" into 45.0f. Non-numeric
                                        // text ends the load through the catch.
                                        direction.setDirection(Float.parseFloat(getValue(node)));
                                        break;
                                }
                                Log.d("Load", "DataDirection");
                            }
                        }
                        arlDirection.add(direction);
                    }
                }
            }
            else
            {
                arlDirection = null;
            }
            // Radius => DataCircle
            nList  = doc.getElementsByTagName("DataCircle");
            // Same pattern again, for the first DataCircle element.
            node = nList.item(0);
            if(node != null)
            {
                NodeList nChild = node.getChildNodes();
                for (int i = 0; i < nChild.getLength(); i++)
                {
                    node  = nChild.item(i);
                    if ("DATA".equalsIgnoreCase(node.getNodeName()))
                    {
                        circle = new DataCircle();
                        NodeList nlStrings = node.getChildNodes();
                        for (int j = 0; j < nlStrings.getLength(); j++)
                        {
                            if(nlStrings.item(j).hasChildNodes())
                            {
                                node = nlStrings.item(j);
                                switch (node.getNodeName().toUpperCase(Locale.ROOT)) {
                                    case "ID":
                                        circle.setId(Integer.parseInt(getValue(node)));
                                        break;
                                    case "NAME":
                                        circle.setName(getValue(node));
                                        break;
                                    case "POINT":
                                        LatLng point = getPointValue(node);
                                        if (point != null) {
                                            circle.setPoint(point);
                                        } else {
                                            process = false;
                                        }
                                        break;
                                    case "RADIUS":
                                        // Radius text such as "150.0" becomes 150.0f. Non-numeric
                                        // text ends the load through the catch.
                                        circle.setRadius(Float.parseFloat(getValue(node)));
                                        break;
                                }
                                Log.d("Load", "DataCircle");
                            }
                        }
                        arlCircle.add(circle);
                    }
                }
            }
            else
            {
                // Leaves the circle list null when the file has no circles, matching a save of an
                // empty list.
                arlCircle = null;
            }
        }
        catch (Exception e)
        {
            // The stack trace is printed and execution falls through, so the caller learns of the
            // failure only through process, and only when a point was missing.
            e.printStackTrace();
        }
        // Runs after both a normal end and a caught exception, so NEWDATA always mirrors the
        // returned value on this path.
        NEWDATA = process;
        return process;
    }//loadData

    /**
     * Get the value of an node.
     * @param node An node from a XML-file-document.
     * @return The value of the node.
     */
    private static String getValue(final Node node)
    {
       // Reads the text of the element's first child, so for <Title>Home</Title> it returns
       // "Home". Callers reach it only after hasChildNodes was true, so the first child exists.
       return node.getFirstChild().getNodeValue();
    }//getValue

    /**
     * Get the LatLng point value of an node.
     * @param node An node from a XML-file-document.
     * @return LatLng point.
     */
    private static LatLng getPointValue(final Node node)
    {
        // Empty strings mark a coordinate as not yet found.
        String latitude = "", longitude = "";
        for (int k = 0; k < node.getChildNodes().getLength(); k++)
        {
            // The loop scans all children. If Latitude or Longitude appears twice, the last one
            // wins. An empty <Latitude/> has no first child, and the resulting exception reaches
            // loadData's catch.
            if (node.getChildNodes().item(k).getNodeName().equalsIgnoreCase("LATITUDE"))
            {
                latitude = node.getChildNodes().item(k).getFirstChild().getNodeValue();
            }
            if (node.getChildNodes().item(k).getNodeName().equalsIgnoreCase("LONGITUDE"))
            {
                longitude = node.getChildNodes().item(k).getFirstChild().getNodeValue();
            }
        }
        // Returns null when either coordinate was not found. For example, a Point with only
        // <Latitude>52.5</Latitude> gives null, and the caller sets process to false.
        if(latitude == "" || longitude == "")
        {
            return null;
        }
        // Double.parseDouble throws NumberFormatException for non-numeric text, and the exception
        // passes to loadData.
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }//getPointValue

    /**
     * Returns the names of all .xml files in filePath with the extension removed, for example
     * "2024-01-05_03-15-00.xml" becomes "2024-01-05_03-15-00". File.list returns null when the
     * path is not a readable directory, and then no names are returned.
     */
    public String[] loadFileList()
    {
        // Lists the directory itself, not its subdirectories.
        final File dir = new File(filePath);
        String[] fileName = dir.list(new FilenameFilter()
        {
            public boolean accept(File dir, String filename)
            {
                // The match is case-sensitive, so a file named "a.XML" is not listed.
                return filename.endsWith(".xml");
            }
        });
        if(fileName == null) { return new String[0]; }
        for(int i=0;i<fileName.length;i++)
        {
            // Cuts the last four characters, which the filter guarantees are ".xml". The result is
            // the name that loadData and deleteFile expect.
            fileName[i] = fileName[i].substring(0,(fileName[i].length()-4));
            Log.d("Dateiname", fileName[i]);
        }
        // Names come in whatever order File.list returns them, and no sorting is done.
        return fileName;
    }//loadFileList

    /**
     * Removes the file saved under the given name and returns true in every case, whether or not a
     * file existed or was deleted. The in-memory lists stay as they are.
     */
    public boolean deleteFile(final String name)
    {
        final File file = new File(filePath+"/"+name+".xml");
        file.delete();
        return true;
    }//deleteFile

    /**
     * Affects only later save, load, list and delete calls. The lists currently held stay
     * unchanged.
     */
    public void setFilePath(final String filepath) {
        this.filePath = filepath;
    }//setFilePath

    /**
     * Reports whether the last completed loadData read every point, as set at its end.
     */
    public boolean isNEWDATA() {
        return NEWDATA;
    }

    /**
     * Lets a caller reset the flag, for example to false after it has used the loaded data, so
     * that a later true comes from a new load.
     */
    public void setNEWDATA(boolean state) {
        this.NEWDATA = state;
    }
}//DataManager
