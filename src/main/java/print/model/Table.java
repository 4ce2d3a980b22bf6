/*
 * Stores rows unchanged in addRow; getTableText does all cutting and padding each time it is
 * called. Besides ideographs, it counts kana, Hangul syllables, CJK punctuation and fullwidth
 * forms (U+FF01 to U+FF60) as two columns.
 */
package print.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格数据, 列宽以字符计, 中日韩文字占两个字符
 */
public class Table {
    private int[] columnWidth;
    private List<String[]> rows = new ArrayList<String[]>();

    public Table(int... columnWidth) {
        this.columnWidth = columnWidth;
    }

    /**
     * 添加一行
     *
     * @param cells 各列内容
     */
    public void addRow(String... cells) {
        rows.add(cells);
    }

    /**
     * 表格文本, 每行以"\n"结尾
     *
     * @return 文本
     */
    public String getTableText() {
        StringBuilder text = new StringBuilder();
        for (String[] row : rows) {
            for (int i = 0; i < columnWidth.length; i++) {
                // A row shorter than the column list, or a null cell, prints as blank padding, and
                // cells past the last column are ignored.
                String cell = i < row.length && row[i] != null ? row[i] : "";
                int width = 0;
                for (int j = 0; j < cell.length(); j++) {
                    char c = cell.charAt(j);
                    int w = isWide(c) ? 2 : 1;
                    // Cutting stops at the first character that would overflow, and a wide
                    // character facing one free column is dropped and the column padded. With
                    // width 6, 西瓜西瓜 keeps 西瓜西 and Bananas keeps Banana.
                    if (width + w > columnWidth[i]) {
                        break;
                    }
                    text.append(c);
                    width += w;
                }
                for (; width < columnWidth[i]; width++) {
                    text.append(' ');
                }
            }
            text.append("\n");
        }
        return text.toString();
    }

    private static boolean isWide(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || (c >= 0xFF01 && c <= 0xFF60)
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES;
    }
}
