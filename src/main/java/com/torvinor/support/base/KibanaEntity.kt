/*
 * Maps one buffered report row to table kibana_entity through the db annotations: id is the key
 * column and data holds the entry's JSON.
 */
package com.torvinor.support.base

import com.landaRen.support.db.annotation.Column
import com.landaRen.support.db.annotation.Id
import com.landaRen.support.db.annotation.Table

/**
 * One buffered Kibana report entry: data is the JSON text that KibanaDataReport posts.
 */
@Table(name = "kibana_entity")
class KibanaEntity {
    @Id
    @Column(column = "id")
    var id: Int = 0

    @Column(column = "data")
    var data: String? = null
}
