/*
 * Part of the stand-in server (see StandInServer): computes the getForecast and getAdvisory
 * answers from the station data, the requested units and the time (local day names, hourly
 * curve, day/night icons by sunrise and sunset, moon phase), plus the hashes that let the app
 * skip unchanged data.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Stations.Station;

final class Forecast {

    static final String RADAR_URL = "http://xmlrpc1.forecast.example/radar/radar.gif"
            + "?lat=$lat$&lon=$lon$&width=$width$&height=$height$&frames=$frames$";
    static final String OVERLAY_URL = "http://xmlrpc1.forecast.example/radar/overlay.gif"
            + "?minlat=$minlat$&maxlat=$maxlat$&minlon=$minlon$&maxlon=$maxlon$&lat=$lat$&lon=$lon$"
            + "&radius=$radius$&width=$width$&height=$height$&frames=$frames$";
    static final double NEARBY_MILES = 100;
    static final double SYNODIC_MONTH = 29.530588853;

    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    private static final DateTimeFormatter OBSERVED = DateTimeFormatter.ofPattern("h:mm a z", Locale.US);
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("h a", Locale.US);
    private static final DateTimeFormatter SHORT_DOW = DateTimeFormatter.ofPattern("EEE", Locale.US);
    private static final DateTimeFormatter DOW = DateTimeFormatter.ofPattern("EEEE", Locale.US);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.US);

    private Forecast() {
    }

    /** Display conversions for one request: english (°F, inHg, miles) or metric, plus wind units. */
    static final class Units {
        final boolean metric;
        final String wind;

        Units(Object units, Object windUnits) {
            metric = "metric".equals(units);
            String w = String.valueOf(windUnits);
            wind = w.equals("kmh") || w.equals("ms") || w.equals("knots") ? w : "mph";
        }

        int temp(double fahrenheit) {
            return (int) Math.round(metric ? (fahrenheit - 32) * 5 / 9 : fahrenheit);
        }

        String degrees(double fahrenheit) {
            return temp(fahrenheit) + "\u00B0";
        }

        String unit() {
            return metric ? "C" : "F";
        }

        String wind(String dir, double mph) {
            if (mph < 0.5) {
                return "Calm";
            }
            switch (wind) {
                case "kmh": return dir + " " + Math.round(mph * 1.609344) + " km/h";
                case "ms": return dir + " " + Math.round(mph * 0.44704) + " m/s";
                case "knots": return dir + " " + Math.round(mph * 0.868976) + " knots";
                default: return dir + " " + Math.round(mph) + " mph";
            }
        }

        String pressure(double inHg) {
            return metric ? Math.round(inHg * 33.8639) + " hPa" : String.format(Locale.US, "%.2f in", inHg);
        }

        String distance(double miles) {
            return metric ? String.format(Locale.US, "%.1f km", miles * 1.609344)
                    : String.format(Locale.US, "%.1f mi", miles);
        }
    }

    /** The answer to getForecast. */
    static Map<String, Object> getForecast(Map<String, Object> req, Stations data, long now) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Object license = req.get("license");
        if (license != null) {
            Map<String, Object> revoke = new LinkedHashMap<>();
            revoke.put("action", "revoke");
            revoke.put("message", "The license key " + license + " could not be verified. "
                    + "Please activate BeWeather again with a valid key.");
            answer.put("license", revoke);
            return answer;
        }
        String location = String.valueOf(req.get("location"));
        Station station;
        double refLat, refLon;
        if ("gps".equals(location)) {
            if (!(req.get("lat") instanceof Number) || !(req.get("lon") instanceof Number)) {
                answer.put("error", "No position given for My Location");
                return answer;
            }
            refLat = ((Number) req.get("lat")).doubleValue();
            refLon = ((Number) req.get("lon")).doubleValue();
            station = data.nearest(refLat, refLon);
        } else {
            station = data.byId(location);
            refLat = station == null ? 0 : station.lat;
            refLon = station == null ? 0 : station.lon;
        }
        if (station == null) {
            answer.put("error", "Unknown location " + location);
            return answer;
        }
        Units units = new Units(req.get("units"), req.get("windunits"));
        long observed = now / 3_600_000L * 3600L;
        String hash = digest("forecast", station.id, units.metric ? "metric" : "english",
                units.wind, String.valueOf(observed));
        if (hash.equals(req.get("hash"))) {
            answer.put("cached", Boolean.TRUE);
            return answer;
        }
        ZoneId zone = ZoneId.of(station.zone);
        ZonedDateTime local = Instant.ofEpochMilli(now).atZone(zone);
        answer.put("current", current(station, units, local, observed));
        answer.put("forecast", daily(station, units, local.toLocalDate()));
        answer.put("forecast24", hourly(station, units, local));
        if (Boolean.TRUE.equals(req.get("returnnearby"))) {
            List<Object> nearby = new ArrayList<>();
            for (Station s : data.near(station, refLat, refLon, NEARBY_MILES, 9)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("name", s.stationName + " (" + s.name + ")");
                item.put("location", s.id);
                item.put("lat", s.lat);
                item.put("lon", s.lon);
                item.put("distance", units.distance(s.milesTo(refLat, refLon)));
                item.put("type", s.type);
                nearby.add(item);
            }
            answer.put("nearby", nearby);
        }
        answer.put("hash", hash);
        return answer;
    }

    private static Map<String, Object> current(Station s, Units units, ZonedDateTime local, long observed) {
        Map<String, String> c = s.current;
        Map<String, String> today = s.days.get(0);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("shortlocationname", s.shortName);
        m.put("locationname", s.name);
        m.put("shortstationname", s.stationName);
        m.put("shortdesc", c.get("desc"));
        double temp = num(c, "temp");
        m.put("temperature", units.degrees(temp));
        m.put("temperatureunit", units.unit());
        m.put("temperature_i", units.temp(temp));
        m.put("temperaturehigh", units.degrees(num(today, "high")));
        m.put("temperaturelow", units.degrees(num(today, "low")));
        m.put("realfeel", units.degrees(num(c, "feels"))); // the app appends the unit itself
        m.put("wind", units.wind(c.get("dir"), num(c, "wind")));
        m.put("humidity", c.get("humidity") + "%");
        m.put("dewpoint", units.degrees(num(c, "dew")) + units.unit());
        m.put("pressure", units.pressure(num(c, "pressure")));
        m.put("epoch", (int) observed);
        m.put("formattedtime", Instant.ofEpochSecond(observed).atZone(local.getZone()).format(OBSERVED));
        m.put("timezone", s.zone);
        m.put("icon", icon(c.get("icon"), isNight(s, local)));
        m.put("stationlat", s.lat);
        m.put("stationlon", s.lon);
        Map<String, Object> radars = new LinkedHashMap<>();
        radars.put("Radar", RADAR_URL);
        m.put("radars", radars);
        Map<String, Object> overlays = new LinkedHashMap<>();
        overlays.put("Radar Overlay", OVERLAY_URL);
        m.put("radaroverlays", overlays);
        m.put("advisorysupport", s.isUs());
        putSunAndMoon(m, s, local.toLocalDate(), moonAge(local.toInstant()));
        return m;
    }

    private static List<Object> daily(Station s, Units units, LocalDate today) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < s.days.size(); i++) {
            Map<String, String> d = s.days.get(i);
            LocalDate date = today.plusDays(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("shortdow", date.format(SHORT_DOW));
            m.put("formatteddow", date.format(DOW));
            m.put("formatteddate", date.format(DATE));
            m.put("icon", d.get("icon"));
            m.put("temperaturehigh", units.degrees(num(d, "high")));
            m.put("temperaturelow", units.degrees(num(d, "low")));
            m.put("temperatureunit", units.unit());
            m.put("shortdesc", d.get("desc"));
            m.put("pop", (int) num(d, "pop"));
            m.put("wind", units.wind(d.get("dir"), num(d, "wind")));
            m.put("humidity", d.get("humidity") + "%");
            Instant noon = date.atTime(12, 0).atZone(ZoneId.of(s.zone)).toInstant();
            putSunAndMoon(m, s, date, moonAge(noon));
            list.add(m);
        }
        return list;
    }

    /** 24 hours from the next full hour; temperatures follow a smooth curve through lows and highs. */
    private static List<Object> hourly(Station s, Units units, ZonedDateTime local) {
        List<Object> list = new ArrayList<>();
        LocalDate today = local.toLocalDate();
        ZonedDateTime hour = local.truncatedTo(ChronoUnit.HOURS).plusHours(1);
        for (int i = 0; i < 24; i++, hour = hour.plusHours(1)) {
            int dayIndex = (int) Math.min(ChronoUnit.DAYS.between(today, hour.toLocalDate()), s.days.size() - 1);
            Map<String, String> d = s.days.get(dayIndex);
            double temp = curve(s, dayIndex, hour.getHour());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("formattedtime", hour.format(HOUR));
            m.put("formatteddow", hour.format(DOW));
            m.put("temperature_i", units.temp(temp));
            m.put("temperature", units.degrees(temp));
            m.put("temperatureunit", units.unit());
            m.put("pop", (int) num(d, "pop"));
            m.put("icon", icon(d.get("icon"), isNight(s, hour)));
            m.put("shortdesc", d.get("desc"));
            m.put("wind", units.wind(d.get("dir"), num(d, "wind")));
            m.put("humidity", d.get("humidity") + "%");
            list.add(m);
        }
        return list;
    }

    /**
     * Temperature (°F) at an hour of a forecast day: the low at 6 AM and the high at 3 PM, with
     * cosine easing between them and towards the neighbouring days' values.
     */
    private static double curve(Station s, int day, int hourOfDay) {
        double lowToday = num(s.days.get(day), "low");
        double highToday = num(s.days.get(day), "high");
        double from, to, t;
        if (hourOfDay < 6) {
            from = num(s.days.get(Math.max(day - 1, 0)), "high");
            to = lowToday;
            t = (hourOfDay + 9) / 15.0;
        } else if (hourOfDay <= 15) {
            from = lowToday;
            to = highToday;
            t = (hourOfDay - 6) / 9.0;
        } else {
            from = highToday;
            to = num(s.days.get(Math.min(day + 1, s.days.size() - 1)), "low");
            t = (hourOfDay - 15) / 15.0;
        }
        return from + (to - from) * (1 - Math.cos(Math.PI * t)) / 2;
    }

    /** The answer to getAdvisory; My Location ("gps") gets the station nearest its lat/lon, as in getForecast. */
    static Map<String, Object> getAdvisory(Map<String, Object> req, Stations data) {
        Station station = "gps".equals(req.get("location")) && req.get("lat") instanceof Number
                && req.get("lon") instanceof Number
                ? data.nearest(((Number) req.get("lat")).doubleValue(), ((Number) req.get("lon")).doubleValue())
                : data.byId(String.valueOf(req.get("location")));
        List<Object> list = new ArrayList<>();
        StringBuilder ids = new StringBuilder(station == null ? "none" : station.id);
        if (station != null) {
            for (Map<String, String> a : station.advisories) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", a.get("id"));
                m.put("event", a.get("event"));
                m.put("effective", a.get("effective"));
                m.put("expires", a.get("expires"));
                m.put("description", a.get("description"));
                list.add(m);
                ids.append(',').append(a.get("id"));
            }
        }
        String hash = digest("advisory", ids.toString());
        Map<String, Object> answer = new LinkedHashMap<>();
        if (hash.equals(req.get("hash"))) {
            answer.put("cached", Boolean.TRUE);
        } else {
            answer.put("advisory", list);
            answer.put("hash", hash);
        }
        return answer;
    }

    static String icon(String key, boolean night) {
        return night && !"na".equals(key) ? key + "n" : key;
    }

    static boolean isNight(Station s, ZonedDateTime time) {
        double[] sun = sunTimes(s, time.toLocalDate());
        double minute = time.getHour() * 60 + time.getMinute();
        return minute < sun[0] || minute >= sun[1];
    }

    /**
     * Sunrise and sunset in local minutes after midnight of the date, from the NOAA approximation
     * (fractional year, equation of time, declination, hour angle for a 90.833° zenith).
     */
    static double[] sunTimes(Station s, LocalDate date) {
        double g = 2 * Math.PI / 365 * (date.getDayOfYear() - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double lat = Math.toRadians(s.lat);
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(decl))
                - Math.tan(lat) * Math.tan(decl);
        double ha = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHa))));
        double offset = ZoneId.of(s.zone).getRules().getOffset(date.atTime(12, 0)).getTotalSeconds() / 60.0;
        double rise = 720 - 4 * (s.lon + ha) - eqTime + offset;
        double set = 720 - 4 * (s.lon - ha) - eqTime + offset;
        return new double[] {rise, set};
    }

    /** Days since the last new moon (0 to 29.53), counted from the new moon of 2000-01-06 18:14 UTC. */
    static double moonAge(Instant time) {
        double days = (time.getEpochSecond() - 947182440L) / 86400.0;
        return ((days % SYNODIC_MONTH) + SYNODIC_MONTH) % SYNODIC_MONTH;
    }

    static String moonPhase(double age) {
        String[] names = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous", "Full Moon",
            "Waning Gibbous", "Last Quarter", "Waning Crescent", "New Moon"};
        return names[(int) Math.floor(age / SYNODIC_MONTH * 8 + 0.5)];
    }

    /** Sun and moon display fields; the moon rises about 50 minutes later each day of its age. */
    private static void putSunAndMoon(Map<String, Object> m, Station s, LocalDate date, double age) {
        double[] sun = sunTimes(s, date);
        double moonShift = age / SYNODIC_MONTH * 1440;
        m.put("sunrise", clock(sun[0]));
        m.put("sunset", clock(sun[1]));
        m.put("moonrise", clock(sun[0] + moonShift));
        m.put("moonset", clock(sun[1] + moonShift));
        m.put("moonphase", moonPhase(age));
        m.put("moonicon", "moon" + Math.min(29, (int) age));
    }

    private static String clock(double minutes) {
        int m = (int) Math.round(((minutes % 1440) + 1440) % 1440) % 1440;
        return LocalDate.of(2000, 1, 1).atTime(m / 60, m % 60).format(CLOCK);
    }

    private static double num(Map<String, String> map, String key) {
        String v = map.get(key);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    /** A short hex SHA-1 of the parts. */
    static String digest(String... parts) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1")
                    .digest(String.join("|", parts).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(sha, 0, 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
