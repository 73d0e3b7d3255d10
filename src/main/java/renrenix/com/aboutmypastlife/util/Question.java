/*
 * Holds one saved question: an id used for removal, plus two text parts and the name placed
 * between them.
 */
package renrenix.com.aboutmypastlife.util;

public class Question {
    public int id;
    public String text1 = "";
    public String text2 = "";
    public String name = "";

    public Question(int id, String text1, String text2, String name) {
        this.id = id;
        this.text1 = text1;
        this.text2 = text2;
        this.name = name;
    }
}
