/*
 * Part of the stand-in server (see StandInServer): the station data read from stations.xml in
 * the data folder (reloaded when the file changes), with look-ups by id, by name and by position.
 */
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Stations {

    static final double EARTH_RADIUS_MILES = 3958.8;

    /** One station: fixed facts plus the current observation, daily forecasts and advisories. */
    static final class Station {
        final String id, name, shortName, stationName, zone, country, type;
        final double lat, lon;
        final Map<String, String> current;
        final List<Map<String, String>> days = new ArrayList<>();
        final List<Map<String, String>> advisories = new ArrayList<>();

        Station(Element e) {
            id = e.getAttribute("id");
            name = e.getAttribute("name");
            shortName = e.getAttribute("short");
            stationName = e.getAttribute("station");
            zone = e.getAttribute("tz");
            country = e.getAttribute("country");
            type = e.getAttribute("type");
            lat = Double.parseDouble(e.getAttribute("lat"));
            lon = Double.parseDouble(e.getAttribute("lon"));
            current = attributes((Element) e.getElementsByTagName("current").item(0));
            NodeList list = e.getElementsByTagName("day");
            for (int i = 0; i < list.getLength(); i++) {
                days.add(attributes((Element) list.item(i)));
            }
            list = e.getElementsByTagName("advisory");
            for (int i = 0; i < list.getLength(); i++) {
                Map<String, String> advisory = attributes((Element) list.item(i));
                advisory.put("description", list.item(i).getTextContent().trim());
                advisories.add(advisory);
            }
        }

        boolean isUs() {
            return "US".equals(country);
        }

        double milesTo(double otherLat, double otherLon) {
            return distanceMiles(lat, lon, otherLat, otherLon);
        }
    }

    private static Stations cached;
    private static long cachedStamp;

    final List<Station> all = new ArrayList<>();
    final List<String> videoNames = new ArrayList<>();

    private Stations(File file) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        NodeList list = root.getElementsByTagName("station");
        for (int i = 0; i < list.getLength(); i++) {
            all.add(new Station((Element) list.item(i)));
        }
        NodeList videos = root.getElementsByTagName("videos");
        if (videos.getLength() > 0) {
            videoNames.addAll(Arrays.asList(videos.item(0).getTextContent().trim().split("\\s+")));
        }
    }

    /** The current data, parsed again only when stations.xml has changed. */
    static synchronized Stations get() throws Exception {
        File file = new File(StandInServer.dataDir(), "stations.xml");
        long stamp = file.lastModified() ^ file.length();
        if (cached == null || stamp != cachedStamp) {
            cached = new Stations(file);
            cachedStamp = stamp;
        }
        return cached;
    }

    Station byId(String id) {
        for (Station s : all) {
            if (s.id.equalsIgnoreCase(id)) {
                return s;
            }
        }
        return null;
    }

    Station nearest(double lat, double lon) {
        return all.stream().min(Comparator.comparingDouble(s -> s.milesTo(lat, lon))).orElse(null);
    }

    /** Stations whose name or short name contains the text, ignoring case. */
    List<Station> search(String text) {
        List<Station> found = new ArrayList<>();
        String needle = text.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) {
            return found;
        }
        for (Station s : all) {
            if (s.name.toLowerCase(Locale.ROOT).contains(needle)
                    || s.shortName.toLowerCase(Locale.ROOT).contains(needle)) {
                found.add(s);
            }
        }
        return found;
    }

    /** Up to max stations other than the given one within the radius, nearest first. */
    List<Station> near(Station self, double lat, double lon, double radiusMiles, int max) {
        List<Station> found = new ArrayList<>();
        for (Station s : all) {
            if (s != self && s.milesTo(lat, lon) <= radiusMiles) {
                found.add(s);
            }
        }
        Collections.sort(found, Comparator.comparingDouble(s -> s.milesTo(lat, lon)));
        return found.size() > max ? found.subList(0, max) : found;
    }

    static double distanceMiles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return EARTH_RADIUS_MILES * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> attributes(Element e) {
        Map<String, String> map = new HashMap<>();
        if (e != null) {
            for (int i = 0; i < e.getAttributes().getLength(); i++) {
                map.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
            }
        }
        return map;
    }
}
