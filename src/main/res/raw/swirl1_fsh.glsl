// Swirl1: a whirl round iMouse.xy (pixels; iResolution is the output size) within half the
// shorter side; a point turns by ratio radians times the square of how close it is to the
// centre.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp vec3 iResolution;
uniform highp vec4 iMouse;
uniform highp float ratio;

void main()
{
    highp vec2 fragCoord = textureCoordinate * iResolution.xy;
    highp vec2 d = fragCoord - iMouse.xy;
    highp float radius = 0.5 * min(iResolution.x, iResolution.y);
    highp float dist = length(d);
    if (dist < radius) {
        highp float percent = (radius - dist) / radius;
        highp float theta = percent * percent * ratio;
        highp float s = sin(theta);
        highp float c = cos(theta);
        d = vec2(d.x * c - d.y * s, d.x * s + d.y * c);
    }
    gl_FragColor = texture2D(inputImageTexture, (iMouse.xy + d) / iResolution.xy);
}
