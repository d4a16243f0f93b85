// Shake: the picture zoomed in by up to a tenth, its red moved down-right and its blue moved
// up-left by up to 0.02, all growing with Time (0..1).
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp float Time;

void main()
{
    highp float scale = 1.0 + 0.1 * Time;
    highp vec2 coordinate = vec2(0.5) + (textureCoordinate - vec2(0.5)) / scale;
    highp vec2 offset = vec2(0.02, 0.02) * Time;
    lowp vec4 color = texture2D(inputImageTexture, coordinate);
    lowp vec4 red = texture2D(inputImageTexture, coordinate - offset);
    lowp vec4 blue = texture2D(inputImageTexture, coordinate + offset);
    gl_FragColor = vec4(red.r, color.g, blue.b, color.a);
}
