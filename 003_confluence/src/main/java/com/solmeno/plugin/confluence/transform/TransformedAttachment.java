/*
 * An immutable record of one converted attachment. Lombok's @Builder generates the builder that
 * fills the final fields, and @Getter generates the read accessors; there are no setters.
 */
package com.solmeno.plugin.confluence.transform;

import lombok.Builder;
import lombok.Getter;

/**
 * A source diagram the batch converter turned into a Solmeno diagram: the source's id and file
 * names, the new diagram's file name, and which kind of source it was.
 */
@Builder
@Getter
public class TransformedAttachment {
    private final String id;
    private final String filename;
    private final String originalFilename;
    private final String source;
}
