#version 150

in vec2 uv;
in vec2 size;
in vec4 roundness;
in vec4 fillColor;
in vec4 borderColor;
in float borderThickness;

out vec4 fragColor;

// Signed distance to a box of the given half size whose corners are rounded by radius.
float roundedBox(vec2 p, vec2 halfSize, float radius) {
    vec2 q = abs(p) - halfSize + radius;
    return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - radius;
}

void main() {
    // uv (0, 0) is the bottom-left corner; roundness holds top-left, bottom-right, top-right, bottom-left.
    vec2 p = (uv - 0.5) * size;
    float radius = p.x < 0.0 ? (p.y > 0.0 ? roundness.x : roundness.w) : (p.y > 0.0 ? roundness.z : roundness.y);
    float distance = roundedBox(p, size * 0.5, radius);
    float outside = smoothstep(-0.5, 0.5, distance);
    float inBorder = borderThickness > 0.0 ? smoothstep(-0.5, 0.5, distance + borderThickness) : 0.0;
    vec4 color = mix(fillColor, borderColor, inBorder);
    color.a *= 1.0 - outside;
    if (color.a <= 0.0) discard;
    fragColor = color;
}
