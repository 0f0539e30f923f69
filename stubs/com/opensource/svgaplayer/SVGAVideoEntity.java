// Stand-in for com.opensource.svgaplayer.SVGAVideoEntity (SVGAPlayer-Android), which no registry serves. This
// stand-in parses no animation, so the entity carries no frames.
package com.opensource.svgaplayer;

/** A decoded animation, as SVGAParser hands it over. */
public class SVGAVideoEntity {
}
