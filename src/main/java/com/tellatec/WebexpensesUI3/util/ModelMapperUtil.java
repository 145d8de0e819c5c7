/*
 * Builds a freshly configured ModelMapper on each call, so callers share the same settings but
 * never share an instance.
 */
package com.tellatec.WebexpensesUI3.util;

import org.modelmapper.ModelMapper;
import org.modelmapper.config.Configuration;
import org.modelmapper.convention.MatchingStrategies;
import org.modelmapper.convention.NameTokenizers;
import org.modelmapper.convention.NamingConventions;

public class ModelMapperUtil {
    /**
     * This method should be used as a central point to create a new ModelMapper instance to set
     * up configurations.
     * @return The mapper
     */
    public static ModelMapper getMapper(){
        ModelMapper modelMapper = new ModelMapper();

        // STRICT matching maps a destination property only when all of its name tokens match the
        // source's, so loosely similar names stay unmapped.
        modelMapper.getConfiguration().setMatchingStrategy(MatchingStrategies.STRICT);
        modelMapper.getConfiguration().setMethodAccessLevel(Configuration.AccessLevel.PUBLIC);

        // Public fields can be matched as well as public accessors.
        modelMapper.getConfiguration().setFieldMatchingEnabled(true)
                .setFieldAccessLevel(Configuration.AccessLevel.PUBLIC);

        // With no naming convention, names need no get/set prefix to be eligible, and the
        // camel-case tokenizer splits a name such as errorCode into error and code for matching.
        modelMapper.getConfiguration().setSourceNamingConvention(NamingConventions.NONE)
                .setDestinationNamingConvention(NamingConventions.NONE);

        modelMapper.getConfiguration().setSourceNameTokenizer(NameTokenizers.CAMEL_CASE)
                .setDestinationNameTokenizer(NameTokenizers.CAMEL_CASE);

        // Null source values are skipped, so they do not overwrite values already set on the
        // destination object.
        modelMapper.getConfiguration().setSkipNullEnabled(true);

        return modelMapper;
    }
}
