/*
 * Holds the render queues for one scene: opaque objects, objects drawn without back-face culling,
 * transparent objects sorted by camera distance, and a shadow list that every add method appends
 * to. Callers empty all four with init() before rebuilding the scene, and the getters return the
 * live collections.
 */
package com.renronix.zhengzha.Game;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public final class WLoader {
		private List<Geometry>	objectList	=new ArrayList<Geometry>();

		private List<Geometry>	shadowList	=new ArrayList<Geometry>();
		
		private List<Geometry>	noCullFaceList	=new ArrayList<Geometry>();
		
		/**
		 * Orders farthest first; two geometries at the same distance are both kept. Changing the
		 * distance after adding does not reorder the set, so addAlphaObject computes it first.
		 */
		private TreeSet<Geometry>	alphaList=new TreeSet<Geometry>(new CameraDistanceComparator());
		class CameraDistanceComparator implements Comparator<Geometry> {
			@Override
			public int compare(Geometry A1, Geometry A2) {
		        int  ret = 0;
		            float A1i  =   A1.getCameraAndPositionLenth();
		            float A2i  =   A2.getCameraAndPositionLenth();
		            // Larger distance sorts first: distances 5 and 3 give -1, so the object 5 away
		            // precedes the one 3 away.
		            if  (A1i  >  A2i)
		                ret  = -1;
		            else  if  (A1i  <  A2i)
		            	 ret  = 1;
		            else  if  (A1  !=  A2)
		                 ret  = Integer.compare(System.identityHashCode(A1), System.identityHashCode(A2));
		        return  ret;
		    }
		}
		protected void init () {
			alphaList.clear();
			shadowList.clear();
			objectList.clear();
			noCullFaceList.clear();
		}
		protected List<Geometry> getShadowList() {
			return shadowList;
		}

		protected List<Geometry> getNoCullFaceList() {
			return noCullFaceList;
		}

		protected TreeSet<Geometry> getAlphaList() {
			return alphaList;
		}

		protected List<Geometry> getObject() {
			return objectList;
		}
		
		public void addObject(Geometry a) {
			objectList.add(a);
			shadowList.add(a);

		}
		public void addNoCullFaceObject(Geometry a) {
			noCullFaceList.add(a);
			shadowList.add(a);
		}
		
		public void addAlphaObject(Geometry a) {
			a.initAlpha();
			alphaList.add(a);
			shadowList.add(a);
		}
		protected void addShadowObject(Geometry a) {
			shadowList.add(a);
		}
}
