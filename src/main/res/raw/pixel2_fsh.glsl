// Pixel2: mosaic cells ratio of the picture's width wide and of its height high, each the
// colour at its centre.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp float ratio;

void main()
{
    highp vec2 center = (floor(textureCoordinate / ratio) + 0.5) * ratio;
    gl_FragColor = texture2D(inputImageTexture, center);
}
