/*
 * Declares group chat operations. A group is created from member ids and a channel subtype, then
 * renamed, quit or extended with new members by its channel id. Groups can be queried as an
 * Observable or a Single, and a Subject named for groups is exposed.
 */
package com.dalrolio.ecg.chatui.data.api;

import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IGroupList;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.Subject;

import java.util.List;

public interface GroupApi extends BaseApi {
    void createGroup(List<String> memberIList, int channelSubType);

    void renameGroup(String channelId, String name);

    void quitGroup(String channelId);

    void addMembers(String channelId, List<String> memberIList);

    Observable<IGroupList> queryGroupList();

    Observable<IGroup> queryGroup(String channelId, int channelSubType);

    Single<IGroupList> querySingleGroupList();

    Single<IGroup> querySingleGroup(String channelId, int channelSubType);

    Subject getGroupSubject();
}
