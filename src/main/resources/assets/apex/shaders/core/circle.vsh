#version 150

#moj_import <minecraft:dynamictransforms.glsl>
#moj_import <minecraft:projection.glsl>

in vec3 Position;
in vec2 UV0;
in vec4 Color;
in vec4 BorderColor;
in float BorderThickness;

out vec2 uv;
out vec4 fillColor;
out vec4 borderColor;
out float borderThickness;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    uv = UV0;
    fillColor = Color;
    borderColor = BorderColor;
    borderThickness = BorderThickness;
}
