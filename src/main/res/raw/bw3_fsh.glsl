// BW3: black and white through a red filter (reds light, blues and greens dark), mixed over
// the picture by intensity (0..1).
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform lowp float intensity;
const mediump vec3 redFilterWeight = vec3(0.7, 0.25, 0.05);

void main()
{
    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    mediump float luminance = dot(color.rgb, redFilterWeight);
    gl_FragColor = vec4(mix(color.rgb, vec3(luminance), intensity), color.a);
}
