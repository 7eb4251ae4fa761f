/*
 * Turns an OBJ asset into unindexed triangle lists. v, vt and vn lines fill shared pools, and
 * every f line looks up each of its corners in those pools and appends copies of the values to the
 * current ObjData. Faces are grouped by material: a usemtl line picks the material from the MTL
 * map and ends the current group, so the next face opens a new group. Once every line is read,
 * each group's boxed lists become float arrays, or null where the group gave no data of that kind.
 * MtlLoadTool also uses readLines and floats.
 */
package com.renronix.zhengzha.Wtool;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads an OBJ file (v, vt, vn, f and usemtl) from the assets into flat per-corner arrays, one
 * ObjData for each usemtl group, for glDrawArrays.
 */
public final class ObjLoadTool {
    /**
     * The a-prefixed arrays are filled only at the end of load. The private lists collect
     * per-corner floats while parsing: three each for position and normal, two for a texcoord.
     */
    public static final class ObjData {
        public float[] aVertices;
        public float[] aTexCoords;
        public float[] aNormals;
        public MtlLoadTool.MtlData mtlData;
        private final ArrayList<Float> vertices = new ArrayList<>();
        private final ArrayList<Float> texCoords = new ArrayList<>();
        private final ArrayList<Float> normals = new ArrayList<>();
    }

    public static ArrayList<ObjData> load(String objPath, String mtlPath, Resources res) throws IOException {
        HashMap<String, MtlLoadTool.MtlData> mtls = MtlLoadTool.load(mtlPath, res);
        ArrayList<float[]> v = new ArrayList<>();
        ArrayList<float[]> vt = new ArrayList<>();
        ArrayList<float[]> vn = new ArrayList<>();
        ArrayList<ObjData> datas = new ArrayList<>();
        // A face that comes before any usemtl gets a group whose material is null.
        MtlLoadTool.MtlData mtl = null;
        ObjData data = null;
        for (String[] p : readLines(objPath, res)) {
            switch (p[0]) {
                case "v": v.add(floats(p, 3)); break;
                // Android bitmaps load top row first, so t is flipped.
                case "vt": vt.add(new float[]{Float.parseFloat(p[1]), 1 - Float.parseFloat(p[2])}); break;
                case "vn": vn.add(floats(p, 3)); break;
                case "usemtl":
                    // A name that cube.mtl or any MTL lacks, or any name when no MTL path was
                    // given, gives a null material.
                    mtl = mtls.get(p[1]);
                    data = null;
                    break;
                case "f":
                    if (data == null) {
                        data = new ObjData();
                        data.mtlData = mtl;
                        datas.add(data);
                    }
                    // A polygon is fanned into triangles around its first corner.
                    for (int i = 2; i + 1 < p.length; i++) {
                        corner(data, p[1], v, vt, vn);
                        corner(data, p[i], v, vt, vn);
                        corner(data, p[i + 1], v, vt, vn);
                    }
                    break;
            }
        }
        for (ObjData d : datas) {
            d.aVertices = toArray(d.vertices);
            d.aTexCoords = toArray(d.texCoords);
            d.aNormals = toArray(d.normals);
        }
        return datas;
    }

    /**
     * One face corner, v, v/t, v//n or v/t/n.
     */
    private static void corner(ObjData data, String s, ArrayList<float[]> v, ArrayList<float[]> vt,
                               ArrayList<float[]> vn) {
        String[] ids = s.split("/");
        add(data.vertices, v, ids[0]);
        // In v//n the middle part is empty, so no texcoord is added for that corner.
        if (ids.length > 1 && !ids[1].isEmpty()) {
            add(data.texCoords, vt, ids[1]);
        }
        // If corners in one group take different forms, the three lists end up with different
        // lengths, and the arrays no longer line up corner by corner.
        if (ids.length > 2) {
            add(data.normals, vn, ids[2]);
        }
    }

    /**
     * Indices are 1-based; a negative one counts back from the end.
     */
    private static void add(ArrayList<Float> to, ArrayList<float[]> from, String id) {
        int i = Integer.parseInt(id);
        // With 8 pooled entries, id 3 reads index 2 and id -1 reads index 7. An id of 0, or one
        // past the pool, throws IndexOutOfBoundsException.
        for (float f : from.get(i > 0 ? i - 1 : from.size() + i)) {
            to.add(f);
        }
    }

    private static float[] toArray(ArrayList<Float> list) {
        // Returning null instead of an empty array tells callers that the group had no data of
        // this kind.
        if (list.isEmpty()) {
            return null;
        }
        float[] a = new float[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = list.get(i);
        }
        return a;
    }

    static float[] floats(String[] p, int count) {
        float[] a = new float[count];
        for (int i = 0; i < count; i++) {
            // Reads p[1] to p[count], since p[0] is the keyword.
            a[i] = Float.parseFloat(p[i + 1]);
        }
        return a;
    }

    /**
     * The non-blank lines of an asset, each split on white space.
     */
    static ArrayList<String[]> readLines(String path, Resources res) throws IOException {
        ArrayList<String[]> lines = new ArrayList<>();
        // try-with-resources closes the asset stream even when reading throws. A missing asset
        // throws an IOException from open.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(res.getAssets().open(path)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first keeps leading spaces from producing an empty first token, which
                // would miss the keyword switch. Comment lines and unknown keywords pass through
                // here and are ignored by the callers' switches.
                line = line.trim();
                if (!line.isEmpty()) {
                    lines.add(line.split("\\s+"));
                }
            }
        }
        return lines;
    }
}
