// BW: black and white from the luminance, mixed over the picture by intensity (0..1).
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform lowp float intensity;
const mediump vec3 luminanceWeight = vec3(0.299, 0.587, 0.114);

void main()
{
    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    mediump float luminance = dot(color.rgb, luminanceWeight);
    gl_FragColor = vec4(mix(color.rgb, vec3(luminance), intensity), color.a);
}
