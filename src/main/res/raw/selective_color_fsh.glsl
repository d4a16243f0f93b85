// SelectiveColor: reds keep their colour, everything else turns grey; mixed over the picture
// by intensity (0..1). How red a pixel is: its red above the larger of green and blue.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform lowp float intensity;
const mediump vec3 luminanceWeight = vec3(0.299, 0.587, 0.114);

void main()
{
    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    mediump float luminance = dot(color.rgb, luminanceWeight);
    mediump float keep = smoothstep(0.1, 0.3, color.r - max(color.g, color.b));
    lowp vec3 selective = mix(vec3(luminance), color.rgb, keep);
    gl_FragColor = vec4(mix(color.rgb, selective, intensity), color.a);
}
