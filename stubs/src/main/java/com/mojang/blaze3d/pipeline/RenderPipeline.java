// Stand-in for blaze3d's RenderPipeline: a named pipeline with its shaders and vertex format.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.class_2960;

public class RenderPipeline {
    private final class_2960 location;
    private final class_2960 vertexShader;
    private final class_2960 fragmentShader;
    private final VertexFormat vertexFormat;

    private RenderPipeline(Builder builder) {
        this.location = builder.location;
        this.vertexShader = builder.vertexShader;
        this.fragmentShader = builder.fragmentShader;
        this.vertexFormat = builder.vertexFormat;
    }

    public static Builder builder() {
        return new Builder();
    }

    public class_2960 getLocation() {
        return location;
    }

    public class_2960 getVertexShader() {
        return vertexShader;
    }

    public class_2960 getFragmentShader() {
        return fragmentShader;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    public static class Builder {
        private class_2960 location;
        private class_2960 vertexShader;
        private class_2960 fragmentShader;
        private VertexFormat vertexFormat;

        public Builder withLocation(class_2960 location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(class_2960 shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(class_2960 shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withVertexFormat(VertexFormat format) {
            this.vertexFormat = format;
            return this;
        }

        /**
         * Checks nothing, so parts never set stay null; blaze3d's builder throws
         * IllegalStateException when a required part such as the location is missing.
         */
        public RenderPipeline build() {
            return new RenderPipeline(this);
        }
    }
}
