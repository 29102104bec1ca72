/*
 * Immutable value holding a description, a result code and a migration state, with equality,
 * hashing and a text form all built from those three fields.
 */
package com.solmetro.gd;

public final class InternalAppEvent {
    private final String                      description;
    private final GDAppResultCode             resultCode;
    private final ContainerMigrationState     type;


    // Public
    public InternalAppEvent(String description, GDAppResultCode resultCode, ContainerMigrationState type) {
        this.description = description;
        this.resultCode = resultCode;
        this.type = type;
    }


    // Public
    @Override
    public final String toString() {
        // The description is wrapped in double quotes: type X, code Y and description abc give
        // GDInternalAppEvent:type=X:code=Y:"abc", and a null field prints as null.
        return "GDInternalAppEvent:type="+type+":code="+resultCode+":\""+description+"\"";
    }

    public final ContainerMigrationState getType() {
        return type;
    }


    @Override
    public final int hashCode() {
        final int fixedResult = 1;
        final int prime = 31;
        int result = fixedResult;

        // Fields are folded in order starting from 1, each step multiplying by 31 and adding the
        // field's hash, with null counting as 0.
        result = result * prime +  ((resultCode == null) ? 0 : resultCode.hashCode());
        result = result * prime +  ((description == null) ? 0 : description.hashCode());
        result = result * prime +  ((type == null) ? 0 : type.hashCode());

        return result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;

        if (other == null)
            return false;

        if (!(other instanceof InternalAppEvent))
            return false;

        InternalAppEvent e = (InternalAppEvent) other;

        // Result code and type are compared by reference, the description by value, and two null
        // descriptions match.
        return    this.resultCode == e.resultCode
               && (this.description == null ? e.description == null : this.description.equals(e.description))
               && this.type == e.type;
    }
}
