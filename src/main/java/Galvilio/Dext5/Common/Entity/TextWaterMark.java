/*
 * Holds the text, font name, font size and font color of a text watermark; the constructor sets
 * all four, and plain getters and setters read and replace them.
 */
package Galvilio.Dext5.Common.Entity;

public class TextWaterMark
{
    public String get_fontName() {
		return _fontName;
	}

	public void set_fontName(String _fontName) {
		this._fontName = _fontName;
	}

	public int get_fontSize() {
		return _fontSize;
	}

	public void set_fontSize(int _fontSize) {
		this._fontSize = _fontSize;
	}

	public String get_fontColor() {
		return _fontColor;
	}

	public void set_fontColor(String _fontColor) {
		this._fontColor = _fontColor;
	}

	public String get_waterMarkText() {
		return _waterMarkText;
	}

	public void set_waterMarkText(String _waterMarkText) {
		this._waterMarkText = _waterMarkText;
	}
	
    /**
     * These defaults (empty strings and zero) are always replaced, because the only constructor
     * assigns all four fields from its arguments.
     */
    private String _fontName = "";
    private int _fontSize = 0;
    private String _fontColor = "";
    //워터마크에 넣을 텍스트
    private String _waterMarkText = "";

    /**
     * Arguments are stored exactly as given: there is no null, range or format check on the size
     * or color.
     */
    public TextWaterMark(String pWaterMarkText, String pFontName, int pFontSize, String pFontColor)
    {
        this._waterMarkText = pWaterMarkText;
        this._fontName = pFontName;
        this._fontSize = pFontSize;
        this._fontColor = pFontColor;
    }

}
