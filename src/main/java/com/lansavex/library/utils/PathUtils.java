package com.lansavex.library.utils;

import java.util.PriorityQueue;

/**
 * Reduction of a track to fewer points.
 */
public class PathUtils {

    /**
     * Chooses at most max points of the track that keep its shape, Douglas-Peucker style: starting
     * from the first and the last point, the point farthest from the chord of its stretch is added,
     * stretch after stretch, the farthest first, until max points are chosen.
     * The arrays may be longer than the track: the first point at (0, 0) ends it.
     *
     * @return the indexes of the chosen points, ascending; all of them when the track has at most
     * max points
     */
    public static int[] simplifyGeoPath(double[] lats, double[] lons, int max) {
        int count = 0;
        int length = Math.min(lats.length, lons.length);
        while (count < length && !(lats[count] == 0 && lons[count] == 0)) {
            count++;
        }

        if (max <= 0 || count == 0) {
            return new int[0];
        }
        if (count <= max) {
            int[] all = new int[count];
            for (int i = 0; i < count; i++) {
                all[i] = i;
            }
            return all;
        }
        if (max == 1) {
            return new int[]{0};
        }

        // Longitude degrees are shrunk to the length of latitude degrees at the track's latitude.
        double lonScale = Math.cos(Math.toRadians(lats[0]));

        boolean[] keep = new boolean[count];
        keep[0] = true;
        keep[count - 1] = true;
        int kept = 2;

        PriorityQueue<Stretch> stretches = new PriorityQueue<Stretch>();
        Stretch first = Stretch.of(lats, lons, lonScale, 0, count - 1);
        if (first != null) {
            stretches.add(first);
        }
        while (kept < max && !stretches.isEmpty()) {
            Stretch stretch = stretches.poll();
            keep[stretch.farthest] = true;
            kept++;
            Stretch before = Stretch.of(lats, lons, lonScale, stretch.start, stretch.farthest);
            if (before != null) {
                stretches.add(before);
            }
            Stretch after = Stretch.of(lats, lons, lonScale, stretch.farthest, stretch.end);
            if (after != null) {
                stretches.add(after);
            }
        }

        int[] indexes = new int[kept];
        int k = 0;
        for (int i = 0; i < count; i++) {
            if (keep[i]) {
                indexes[k++] = i;
            }
        }
        return indexes;
    }

    /**
     * Points strictly between start and end, with the one farthest from the chord start-end.
     * Ordered by that distance, the largest first.
     */
    private static class Stretch implements Comparable<Stretch> {

        int start;
        int end;
        int farthest;
        double distance;

        /**
         * Null when there is no point between start and end.
         */
        static Stretch of(double[] lats, double[] lons, double lonScale, int start, int end) {
            if (end - start < 2) {
                return null;
            }
            Stretch stretch = new Stretch();
            stretch.start = start;
            stretch.end = end;
            stretch.farthest = start + 1;
            stretch.distance = -1;

            double ax = lons[start] * lonScale, ay = lats[start];
            double bx = lons[end] * lonScale, by = lats[end];
            double dx = bx - ax, dy = by - ay;
            double chord = dx * dx + dy * dy;
            for (int i = start + 1; i < end; i++) {
                double px = lons[i] * lonScale, py = lats[i];
                // Squared distance from the chord segment (from its nearer end past either end).
                double t = chord == 0 ? 0 : ((px - ax) * dx + (py - ay) * dy) / chord;
                t = Math.max(0, Math.min(1, t));
                double ex = px - (ax + t * dx), ey = py - (ay + t * dy);
                double d = ex * ex + ey * ey;
                if (d > stretch.distance) {
                    stretch.distance = d;
                    stretch.farthest = i;
                }
            }
            return stretch;
        }

        @Override
        public int compareTo(Stretch other) {
            return Double.compare(other.distance, distance);
        }
    }
}
