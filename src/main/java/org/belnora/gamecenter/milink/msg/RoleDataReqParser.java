/*
 * Decodes RoleDataReq messages for protobuf's AbstractParser, whose inherited parseFrom methods
 * route through parsePartialFrom and then verify required fields.
 */
package org.belnora.gamecenter.milink.msg;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

public final class RoleDataReqParser
        extends AbstractParser<GameDataProto.RoleDataReq> {

    @Override
    public final GameDataProto.RoleDataReq parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {

        // The message's stream constructor reads all fields; a partially filled message is
        // returned without a required-field check.
        return new GameDataProto.RoleDataReq(input, extensionRegistry, null);
    }
}
