package com.evvenix.support.lib.slidr.model;

/**
 * Settings of a {@link com.evvenix.support.lib.slidr.swipe.SlidrLayout}: the edge the content is
 * swiped from and the drag sensitivity.
 */
public class SlidrConfig {

    /**
     * The edge a slide starts from.
     */
    public enum SlidrPosition {
        LEFT, RIGHT, TOP, BOTTOM
    }

    /**
     * These defaults are all a config ever holds, since the builder sets nothing.
     */
    private SlidrPosition position = SlidrPosition.LEFT;
    private float sensitivity = 1f;

    public SlidrPosition getPosition() {
        return position;
    }

    public float getSensitivity() {
        return sensitivity;
    }

    /**
     * Builds a config; the defaults are the left edge and sensitivity 1.
     */
    public static class SlidrConfigBuilder {
        private SlidrConfig config = new SlidrConfig();

        public SlidrConfig build() {
            // Each call returns the same instance, so every build of one builder shares one
            // config.
            return config;
        }
    }
}
