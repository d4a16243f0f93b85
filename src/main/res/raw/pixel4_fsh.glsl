// Pixel4: round dots on black, one per cell ratio pixels wide (iResolution is the output size
// in pixels), each dot the colour at its cell's centre.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp vec3 iResolution;
uniform highp float ratio;

void main()
{
    highp vec2 fragCoord = textureCoordinate * iResolution.xy;
    highp vec2 center = (floor(fragCoord / ratio) + 0.5) * ratio;
    lowp vec4 color = texture2D(inputImageTexture, center / iResolution.xy);
    lowp float inside = step(length(fragCoord - center), ratio * 0.5);
    gl_FragColor = vec4(color.rgb * inside, color.a);
}
