/*
 * Concrete theme that uses every AbstractTheme default unchanged.
 */
package app.theme;

class PlainTheme extends AbstractTheme {

}
