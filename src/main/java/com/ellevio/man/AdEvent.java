/*
 * Names the event strings an ad reports: skip, click, close, impression, video progress from start
 * through the quarter marks to complete, and showing or hiding an object.
 */
package com.ellevio.man;

public class AdEvent {

	public static class Type {
		public static final String SKIP = "skip";
		public static final String CLICK = "click";
		public static final String CLOSE = "close";
		public static final String IMP = "imp";

		public static final String START = "start";
		public static final String FIRSTQ = "firstQ";
		public static final String MIDQ = "midQ";
		public static final String THIRDQ = "thirdQ";
		public static final String COMPLETE = "complete";
		
		public static final String OBJSHOW = "objshow";
		public static final String OBJHIDE = "objhide";
	}

}
