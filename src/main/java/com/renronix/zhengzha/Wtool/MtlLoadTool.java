/*
 * Parses an MTL asset into MtlData records keyed by material name, using ObjLoadTool's line reader
 * and float parser. Each newmtl line starts a record, and the Ka, Kd, Ks and Ns lines after it
 * fill that record. Every other keyword falls through the switch and is skipped.
 */
package com.renronix.zhengzha.Wtool;

import android.content.res.Resources;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the materials (newmtl, Ka, Kd, Ks, Ns) of an MTL file in the assets.
 */
public final class MtlLoadTool {
    public static final class MtlData {
        /**
         * Each colour stays black {0,0,0} when the material gives no matching line.
         */
        public float[] Ka_Color = new float[3];
        public float[] Kd_Color = new float[3];
        public float[] Ks_Color = new float[3];
        public float ns;
    }

    /**
     * Materials by name; none for a null path.
     */
    static HashMap<String, MtlData> load(String mtlPath, Resources res) throws IOException {
        HashMap<String, MtlData> mtls = new HashMap<>();
        if (mtlPath == null) {
            return mtls;
        }
        // Stays null until the first newmtl, so Ka, Kd, Ks or Ns lines must come after one or they
        // throw NullPointerException.
        MtlData mtl = null;
        for (String[] p : ObjLoadTool.readLines(mtlPath, res)) {
            switch (p[0]) {
                case "newmtl":
                    mtl = new MtlData();
                    // A repeated name replaces the earlier record in the map.
                    mtls.put(p[1], mtl);
                    break;
                case "Ka": mtl.Ka_Color = ObjLoadTool.floats(p, 3); break;
                case "Kd": mtl.Kd_Color = ObjLoadTool.floats(p, 3); break;
                case "Ks": mtl.Ks_Color = ObjLoadTool.floats(p, 3); break;
                case "Ns": mtl.ns = Float.parseFloat(p[1]); break;
            }
        }
        return mtls;
    }
}
