// Pixel1: square mosaic cells ratio pixels wide (iResolution is the output size in pixels),
// each the colour at its centre.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp vec3 iResolution;
uniform highp float ratio;

void main()
{
    highp vec2 fragCoord = textureCoordinate * iResolution.xy;
    highp vec2 center = (floor(fragCoord / ratio) + 0.5) * ratio;
    gl_FragColor = texture2D(inputImageTexture, center / iResolution.xy);
}
