/*
 * Pairs one department with the packet list loaded for it, whose first entry is a placeholder.
 */
package com.dordevo.wechatc.views.bind.model;

import java.util.List;

/**
 * 功能描述:父分组Model
 */
public class BindModel {
    public DepartmentModel parent;
    public List<PacketModel> childs;
}
