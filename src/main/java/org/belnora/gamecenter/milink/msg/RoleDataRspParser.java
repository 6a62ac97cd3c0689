/*
 * Decodes RoleDataRsp messages for protobuf's AbstractParser, which handles byte, stream and
 * delimited input by calling parsePartialFrom.
 */
package org.belnora.gamecenter.milink.msg;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

public final class RoleDataRspParser
        extends AbstractParser<GameDataProto.RoleDataRsp> {

    @Override
    public final GameDataProto.RoleDataRsp parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {

        // Reading happens inside the RoleDataRsp constructor, and malformed input surfaces as
        // InvalidProtocolBufferException.
        return new GameDataProto.RoleDataRsp(input, extensionRegistry, null);
    }
}
