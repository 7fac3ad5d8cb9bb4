/*
 * Three rating levels with the int codes that fragments pass as arguments.
 */
package app.rating;

public enum RatingLevel {
    BAD(0), GOOD(1), EXCELLENT(2);

    public int value;

    RatingLevel(int i) {
        this.value = i;
    }

    public int getValue() {
        return value;
    }
}
