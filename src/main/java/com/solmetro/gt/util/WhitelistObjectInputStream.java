/*
 * Deserializes only objects whose classes were named at construction.
 */
package com.solmetro.gt.util;

import com.solmetro.gt.ndkproxy.util.GTLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple helper object to inspect allowed class names for deserialization 
 */
public final class WhitelistObjectInputStream extends ObjectInputStream
{
    private final List<String> allowedClassNames = new ArrayList<String>();

    public WhitelistObjectInputStream( InputStream in, Class<?>... classes ) throws IOException
    {
        super(in);
        for (int i = 0; i < classes.length; i++)
        {
            // Names are stored as Class.getName returns them, so an array type must be listed in
            // its own form, such as "[B", to match.
            allowedClassNames.add(classes[i].getName());
        }
    }

    @Override
    protected final Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
    {
        // Runs for each class descriptor read from the stream, so every class in the object graph
        // must be listed, not only the top-level one. A missing name throws InvalidClassException
        // before the class is resolved.
        if (!allowedClassNames.contains(desc.getName()))
        {
            GTLog.logMessage(12, "class is not allowed: " + desc.getName());
            throw new InvalidClassException(desc.getName(), "class is not allowed");
        }
        return super.resolveClass(desc);
    }
}
