/*
 * Pairs a ResolveInfo with a float weight so that entries sort from the highest weight to the
 * lowest.
 */
package com.mivorio.dev86290.app230693;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {

    final ChooserDataModel owner;

    public WeightedResolveInfo(ChooserDataModel owner, ResolveInfo resolveInfo) {
        this.owner = owner;
        this.resolveInfo = resolveInfo;
    }

    public final ResolveInfo resolveInfo;

    public float weight;

    @Override
    public final int compareTo(Object other) {
        // Subtracts this entry's bit pattern from the other's, so a higher weight sorts first:
        // with weights 2.0 and 1.0, the 2.0 entry comes first. For non-negative floats, a larger
        // bit pattern means a larger value.
        return Float.floatToIntBits(((WeightedResolveInfo)other).weight) - Float.floatToIntBits(this.weight);
    }

    @Override
    public final boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(this.getClass() != obj.getClass())
            return false;

        WeightedResolveInfo other = (WeightedResolveInfo) obj;
        // Equality and hashCode use only the weight, so two entries for different activities with
        // the same weight are equal.
        if(Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight))
            return false;

        return true;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(this.weight);
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo").append(":").append(this.resolveInfo.toString());
        builder.append("; ");
        // BigDecimal prints the exact binary value of the float, so 0.1f appears as
        // 0.100000001490116119384765625.
        builder.append("weight").append(":").append(new BigDecimal(this.weight));
        builder.append("]");

        return builder.toString();
    }

}
