#version 150

in vec2 uv;
in vec4 fillColor;
in vec4 borderColor;
in float borderThickness;

out vec4 fragColor;

void main() {
    // Distance from the edge of the ellipse filling the quad, in pixels.
    float distance = (length(uv - 0.5) * 2.0 - 1.0) / fwidth(length(uv - 0.5) * 2.0);
    float outside = smoothstep(-0.5, 0.5, distance);
    float inBorder = borderThickness > 0.0 ? smoothstep(-0.5, 0.5, distance + borderThickness) : 0.0;
    vec4 color = mix(fillColor, borderColor, inBorder);
    color.a *= 1.0 - outside;
    if (color.a <= 0.0) discard;
    fragColor = color;
}
