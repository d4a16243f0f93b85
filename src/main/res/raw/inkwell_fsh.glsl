// Inkwell: black and white whose tones go through the tone map inputImageTexture2 (a 256 x 1
// grey ramp, read at the luminance), mixed over the picture by intensity (0..1).
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform lowp float intensity;
const mediump vec3 luminanceWeight = vec3(0.3, 0.6, 0.1);

void main()
{
    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    mediump float luminance = dot(color.rgb, luminanceWeight);
    lowp vec3 ink = vec3(texture2D(inputImageTexture2, vec2(luminance, 0.5)).r);
    gl_FragColor = vec4(mix(color.rgb, ink, intensity), color.a);
}
