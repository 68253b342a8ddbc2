/*
 * Keeps attributes in one flat string array with five slots each, so attribute i uses indices i*5
 * to i*5+4; count bounds which attributes setValue accepts.
 */
package unnamed;

// Attribute list storing five strings per attribute.
public final class AttributeList {
    int count;
    String values[];

    public AttributeList() {
        count = 0;
        values = null;
    }

    public final void setValue(int i, String s) {
        if (i < 0 || i >= count) {
            String msg = new StringBuffer("Attempt to modify attribute at illegal index: ").append(i).toString();
            throw new ArrayIndexOutOfBoundsException(msg);
        } else {
            // Only the fifth slot of the record changes; i=2 writes index 14.
            values[i * 5 + 4] = s;
            return;
        }
    }

    final void ensureCapacity(int i) {
        if (i <= 0)
            return;
        int newSize = 25;
        if (values == null || values.length == 0) {
            newSize = 25;
        } else {
            if (values.length >= i * 5)
                return;
            newSize = values.length;
        }
        // Grows by doubling from 25 or the current length: for i=6 from 25 the need is 30, so the
        // array becomes 50, and the first count*5 entries are copied over.
        while (newSize < i * 5)
            newSize <<= 1;
        String data[] = new String[newSize];
        if (count > 0)
            System.arraycopy(values, 0, data, 0, count * 5);
        values = data;
    }
}
