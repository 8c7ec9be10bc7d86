/*
 * Stands in for the weather service that YahooWeatherHelper calls: a small HTTP server on loopback
 * that answers GET /forecastrss?lat=..&lon=.. with the weather of the nearest place listed in
 * stubs/weather-server/places.csv (name,lat,lon,temp,low,high in degrees Fahrenheit).
 */
package com.elnoro.gpscamerafullgpsinfo.weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer
{
    private static final double EARTH_RADIUS_KM = 6371.0;

    private final List<String[]> places = new ArrayList<>();
    private HttpServer server;

    /** Starts the server on a free loopback port, with places read from the project dir. */
    public static WeatherServer start() throws IOException
    {
        WeatherServer ws = new WeatherServer();
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("user.dir"), "stubs", "weather-server", "places.csv"));
        for (String line : lines.subList(1, lines.size()))
            if (!line.isBlank())
                ws.places.add(line.split(","));
        ws.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ws.server.createContext("/forecastrss", ws::handle);
        ws.server.start();
        return ws;
    }

    /** Base address, like http://127.0.0.1:port, taken from the bound socket. */
    public String url()
    {
        InetSocketAddress address = server.getAddress();
        String host = address.getAddress().getHostAddress();
        return "http://" + (address.getAddress() instanceof Inet6Address ? "[" + host + "]" : host) + ":" + address.getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
        {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        double lat = number(query.get("lat")), lon = number(query.get("lon"));
        if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180))
        {
            send(exchange, 400, "{\"error\":\"valid lat and lon are required\"}");
            return;
        }
        // Unlike the real weather service, which reports observed conditions for the spot asked
        // about, this picks the nearest place in places.csv and sends back its listed values
        // unchanged.
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] p : places)
        {
            double d = distanceKm(lat, lon, Double.parseDouble(p[1]), Double.parseDouble(p[2]));
            if (d < best)
            {
                best = d;
                nearest = p;
            }
        }
        send(exchange, 200, String.format(Locale.US,
                "{\"location\":{\"city\":\"%s\"},\"current_observation\":{\"condition\":{\"temperature\":%s}},"
                        + "\"forecasts\":[{\"low\":%s,\"high\":%s}]}", nearest[0], nearest[3], nearest[4], nearest[5]));
    }

    private static double number(String text)
    {
        try
        {
            return Double.parseDouble(text);
        }
        catch (NullPointerException | NumberFormatException e)
        {
            return Double.NaN;
        }
    }

    /** Great-circle distance (haversine). */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2)
    {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
