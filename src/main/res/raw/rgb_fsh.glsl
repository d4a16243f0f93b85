// RGB: all three channels split apart by ratio (a fraction of the picture): red moved right,
// green moved left, blue moved down.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp float ratio;

void main()
{
    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    lowp float red = texture2D(inputImageTexture, textureCoordinate - vec2(ratio, 0.0)).r;
    lowp float green = texture2D(inputImageTexture, textureCoordinate + vec2(ratio, 0.0)).g;
    lowp float blue = texture2D(inputImageTexture, textureCoordinate - vec2(0.0, ratio)).b;
    gl_FragColor = vec4(red, green, blue, color.a);
}
