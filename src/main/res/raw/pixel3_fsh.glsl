// Pixel3: horizontal bands ratio of the picture's height high, each band repeating the row at
// its middle.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp float ratio;

void main()
{
    highp float row = (floor(textureCoordinate.y / ratio) + 0.5) * ratio;
    gl_FragColor = texture2D(inputImageTexture, vec2(textureCoordinate.x, row));
}
