/*
 * Result bean, extending ResultDTOBase, that carries a list of device messages and the time they
 * were last read.
 */
package com.tellatec.WebexpensesUI3.rewrite.wsmodels;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceMessagesListDTO extends ResultDTOBase {
    /**
     * Starts as an empty list, so getList never returns null unless setList is given null.
     */
    private List<DeviceMessageDTO> list = new ArrayList<DeviceMessageDTO>();

    /**
     * Kept as epoch milliseconds; the setter takes this raw Long while the getter hands out a
     * Date.
     */
    private Long lastReadDate;

    public List<DeviceMessageDTO> getList() {
        return list;
    }

    public void setList(List<DeviceMessageDTO> list) {
        this.list = list;
    }

    /**
     * Builds a new Date from the stored milliseconds on each call, so changing the returned Date
     * leaves this object untouched; an unset value stays null.
     */
    public Date getLastReadDate() {
        if (lastReadDate != null) {
            return new Date(lastReadDate);
        }
        return null;
    }

    public void setLastReadDate(Long lastReadDate) {
        this.lastReadDate = lastReadDate;
    }
}
