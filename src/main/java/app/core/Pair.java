package app.core;

/**
 * Represents a Pair of objects.
 *
 * @param <A> First object
 * @param <B> Second object
 */
public class Pair<A, B> {
    /**
     * Constructor.
     *
     * @param a First object
     * @param b Second object
     */
    public Pair(A a, B b) {
        m_first = a;
        m_second = b;
    }

    /**
     * Calculates and returns the hash code of this object.
     * <p/>
     * The calculated hash code is dependent on the hash codes of the two objects of this pair.
     *
     * @return Hash code of this object
     */
    @Override
    public final int hashCode() {
        int hashA = (m_first != null) ? m_first.hashCode() : 0;
        int hashB = (m_second != null) ? m_second.hashCode() : 0;

        // A null component counts as 0. The order of components changes the result: hashA 2 and
        // hashB 3 give (2+3)*3+2 = 17, while swapped they give (3+2)*2+3 = 13. Overflow wraps
        // silently. Equal pairs always get equal hashes, as equals requires.
        return (hashA + hashB) * hashB + hashA;
    }

    /**
     * Determines whether this pair is equal to the given object.
     *
     * @param obj Object to test
     * @return True, if this pair is equal to the given object, false otherwise
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Pair<?, ?>) {
            Pair<?, ?> otherPair = (Pair<?, ?>) obj;

            // Each component matches when both references are the same (including both null) or
            // when equals returns true. Only the components are compared, never their declared
            // type parameters.
            return (((m_first == otherPair.m_first) || ((m_first != null) && (otherPair.m_first != null) && m_first
                    .equals(otherPair.m_first)))
                    && ((m_second == otherPair.m_second) || ((m_second != null) && (otherPair.m_second != null) && m_second
                            .equals(otherPair.m_second))));
        }

        return false;
    }

    /**
     * Returns the string representation of this object.
     * <p/>
     * In string representation, all objects are printed as strings, delimited by round braces and comma: (first,
     * second).
     *
     * @return String representation of this object
     */
    @Override
    public final String toString() {
        return "(" + m_first + ", " + m_second + ")";
    }

    /**
     * Returns the first object.
     */
    public final A getFirst() {
        return m_first;
    }

    /**
     * Returns the second object.
     */
    public final B getSecond() {
        return m_second;
    }

    /** First object */
    private final A m_first;

    /** Second object */
    private final B m_second;
}
