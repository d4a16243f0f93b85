// Swirl2: a whirl round the picture's centre within half its size (in texture coordinates); a
// point turns by ratio degrees times the square of how close it is to the centre.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp float ratio;

void main()
{
    highp vec2 d = textureCoordinate - vec2(0.5);
    highp float dist = length(d);
    if (dist < 0.5) {
        highp float percent = (0.5 - dist) / 0.5;
        highp float theta = radians(ratio) * percent * percent;
        highp float s = sin(theta);
        highp float c = cos(theta);
        d = vec2(d.x * c - d.y * s, d.x * s + d.y * c);
    }
    gl_FragColor = texture2D(inputImageTexture, vec2(0.5) + d);
}
