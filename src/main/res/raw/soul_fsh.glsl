// Soul: a ghost of the picture, zoomed in by up to 1.8 from the centre, laid over it at up to
// 0.4 opacity, both growing with time (0..1).
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp float time;

void main()
{
    highp float alpha = 0.4 * time;
    highp float scale = 1.0 + 0.8 * time;
    highp vec2 ghostCoordinate = vec2(0.5) + (textureCoordinate - vec2(0.5)) / scale;
    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    lowp vec4 ghost = texture2D(inputImageTexture, ghostCoordinate);
    gl_FragColor = mix(color, ghost, alpha);
}
