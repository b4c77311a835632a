/*
 * Carries one entity's full physics snapshot, its position, look angles, velocity and ground flag,
 * plus an extra CompoundTag that the entity fills through writeData. Data goes out in a fixed
 * order: an int level id, a byte class id, eight floats, a boolean, and then the tag. onIncoming
 * reads the fields back in exactly that order and then passes the filled packet to the handler, so
 * both methods must change together.
 */
package com.vallabex.game.net.packet;

import com.vallabex.game.net.NetworkHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.CompoundTag;
import unnamed.EntityRegistry;
import unnamed.FormatException;
import unnamed.PhysicsEntity;
import unnamed.Tag;

public class Packet11EntityReplication extends Packet {
	
	public int entityLevelId;
	public byte entityClassId;
	public float x;
	public float y;
	public float z;
	public float rotx;
	public float roty;
	public float xd;
	public float yd;
	public float zd;
	public boolean onGround;
	public CompoundTag xt;

	/**
	 * The empty tag means a received packet still has a usable xt when the tag read does not
	 * produce a CompoundTag.
	 */
	public Packet11EntityReplication()
	{
		xt = new CompoundTag();
	}
	
	public Packet11EntityReplication(PhysicsEntity entity)
	{
		this.entityLevelId = entity.entityId;
		// The cast keeps only the low 8 bits, so registry ids above 127 come out negative on the
		// wire.
		this.entityClassId = (byte) EntityRegistry.idOf(entity);
		this.x = entity.x;
		this.y = entity.y;
		this.z = entity.z;
		// rotx holds yaw and roty holds pitch.
		this.rotx = entity.yaw;
		this.roty = entity.pitch;
		this.xd = entity.velocityX;
		this.yd = entity.velocityY;
		this.zd = entity.velocityZ;
		this.onGround = entity.onGround;
		xt = new CompoundTag();
		entity.writeData(xt);
	}

	@Override
	public void onIncoming(DataInputStream dis, NetworkHandler handle) throws IOException {
		this.entityLevelId = dis.readInt();
		this.entityClassId = dis.readByte();
		this.x = dis.readFloat();
		this.y = dis.readFloat();
		this.z = dis.readFloat();
		this.rotx = dis.readFloat();
		this.roty = dis.readFloat();
		this.xd = dis.readFloat();
		this.yd = dis.readFloat();
		this.zd = dis.readFloat();
		this.onGround = dis.readBoolean();
		// On a FormatException, and when the tag read is not a CompoundTag, xt keeps its empty
		// default and the packet is still dispatched.
		try {
			Tag tag;
			if ((tag = Tag.readTag(dis)) instanceof CompoundTag) {
				this.xt = (CompoundTag) tag;
			}
		} catch (FormatException e) {
			e.printStackTrace();
		}
		
		handle.handlePacket(this);
	}
	
	@Override
	public void sendPacket(DataOutputStream dos) throws IOException {
		super.sendPacket(dos);
		dos.writeInt(this.entityLevelId);
		dos.writeByte(this.entityClassId);
		dos.writeFloat(this.x);
		dos.writeFloat(this.y);
		dos.writeFloat(this.z);
		dos.writeFloat(this.rotx);
		dos.writeFloat(this.roty);
		dos.writeFloat(this.xd);
		dos.writeFloat(this.yd);
		dos.writeFloat(this.zd);
		dos.writeBoolean(onGround);
		xt.write(dos);
	}

	@Override
	public Packet cloneTypeOnly() {
		return new Packet11EntityReplication();
	}
	
}
