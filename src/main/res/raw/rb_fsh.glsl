// RB: the r channel moved right and the b channel moved left by ratio (a fraction of
// the width), the third channel in place.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp float ratio;

void main()
{
    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    lowp vec4 first = texture2D(inputImageTexture, textureCoordinate - vec2(ratio, 0.0));
    lowp vec4 second = texture2D(inputImageTexture, textureCoordinate + vec2(ratio, 0.0));
    gl_FragColor = vec4(first.r, color.g, second.b, color.a);
}
