// Yellowing: an old print's yellow cast (blue dimmed to three quarters, a little red and green
// veil); mixed over the picture by intensity (0..1).
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform lowp float intensity;

void main()
{
    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    lowp vec3 aged = vec3(0.05 + 0.95 * color.r, 0.04 + 0.9 * color.g, 0.75 * color.b);
    gl_FragColor = vec4(mix(color.rgb, aged, intensity), color.a);
}
