package com.mivorio.dev753202.app945598;

import com.google.api.client.util.DateTime;

import java.util.Date;

final class DateParser {
    private DateParser() {
    }

    /**
     * The date of an RFC 3339 text such as "2024-03-01T10:00:00.000Z", or null when it is none.
     */
    static Date parse(final String text) {
        try {
            return new Date(DateTime.parseRfc3339(text).getValue());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
