package cloud.apiv3.model
@kotlinx.serialization.Serializable class Unk
