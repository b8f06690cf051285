/*
 * Carries one database's answer to a beacon query: its ID, how many matching variants it holds and
 * one classification type per match. It is Java-serializable for DIRMI and implements IPOPBase for
 * POP-Java, with serialize and deserialize using the same field order.
 */
package genetics.apps.framework.data.internal.distributed.services.variants.data;

import ch.icosys.popjava.core.buffer.POPBuffer;
import ch.icosys.popjava.core.dataswaper.IPOPBase;

import genetics.lib.resources.variants.data.VariantGensearch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BeaconVariant implements Serializable, IPOPBase {

    private int count;
    private VariantGensearch.MarkedType[] types;
    private String databaseID;


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public VariantGensearch.MarkedType[] getTypes() {
        return types;
    }

    public void setType(VariantGensearch.MarkedType[] types) {
        this.types = types;
    }

    public String getDatabaseID() {
        return databaseID;
    }

    public void setDatabaseID(String databaseID) {
        this.databaseID = databaseID;
    }

    @Override
    public boolean deserialize(POPBuffer buffer) {
        // Read order is count, type array length, each type id, then the database ID, mirroring
        // serialize. A negative length returns false with count already overwritten.
        this.count = buffer.getInt();
        int length = buffer.getInt();
        if(length < 0)
            return false;
        List<VariantGensearch.MarkedType> received = new ArrayList<>();
        for(int i=0; i<length; i++)
            received.add(VariantGensearch.MarkedType.fromID(buffer.getInt()));
        this.types = received.toArray(new VariantGensearch.MarkedType[0]);
        this.databaseID = buffer.getString();
        return true;
    }

    @Override
    public boolean serialize(POPBuffer buffer) {
        // types must be set before this runs. Example: count 2 with two types writes 2, 2, both
        // ids, then the ID string.
        buffer.putInt(this.count);
        buffer.putInt(this.types.length);
        for(int i=0; i<this.types.length; i++)
            buffer.putInt(this.types[i].id);
        buffer.putString(this.databaseID);
        return true;
    }
}
