#version 150

#moj_import <minecraft:dynamictransforms.glsl>
#moj_import <minecraft:projection.glsl>

in vec3 Position;
in vec2 UV0;
in vec2 Size;
in vec4 Roundness;
in vec4 Color;
in vec4 BorderColor;
in float BorderThickness;

out vec2 uv;
out vec2 size;
out vec4 roundness;
out vec4 fillColor;
out vec4 borderColor;
out float borderThickness;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    uv = UV0;
    size = Size;
    roundness = Roundness;
    fillColor = Color;
    borderColor = BorderColor;
    borderThickness = BorderThickness;
}
