// Stand-in for the cocos2d-android engine: a label keeps its text; no font is loaded, since
// nothing draws.
package org.cocos2d.nodes;

public class CCLabel extends CCSprite {
    private String string;

    public static CCLabel makeLabel(String string, String fontName, float fontSize) {
        CCLabel l = new CCLabel();
        l.string = string;
        return l;
    }

    public void setString(String s) {
        string = s;
    }

    public String getString() {
        return string;
    }
}
